// Stand-in for react-native-splashscreen, which needs React Native: no modules.
package com.reactnativecomponent.splashscreen;

public class RCTSplashScreenPackage implements com.facebook.react.ReactPackage {
}
