// Stand-in for react-native-svg, which needs React Native: no modules.
package com.horcrux.svg;

public class SvgPackage implements com.facebook.react.ReactPackage {
}
