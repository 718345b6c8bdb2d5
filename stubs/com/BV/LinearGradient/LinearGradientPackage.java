// Stand-in for react-native-linear-gradient, which needs React Native: no modules.
package com.BV.LinearGradient;

public class LinearGradientPackage implements com.facebook.react.ReactPackage {
}
