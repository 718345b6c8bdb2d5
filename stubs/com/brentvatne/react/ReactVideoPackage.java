// Stand-in for react-native-video, which needs React Native: no modules.
package com.brentvatne.react;

public class ReactVideoPackage implements com.facebook.react.ReactPackage {
}
