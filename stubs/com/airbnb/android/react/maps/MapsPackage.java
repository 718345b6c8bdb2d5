// Stand-in for react-native-maps, which needs React Native: no modules.
package com.airbnb.android.react.maps;

public class MapsPackage implements com.facebook.react.ReactPackage {
}
