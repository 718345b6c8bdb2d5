// Stand-in for react-native-view-overflow, which needs React Native: no modules.
package com.entria.views;

public class RNViewOverflowPackage implements com.facebook.react.ReactPackage {
}
