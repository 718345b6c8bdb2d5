// Stand-in for realm, which needs React Native: no modules.
package io.realm.react;

public class RealmReactPackage implements com.facebook.react.ReactPackage {
}
