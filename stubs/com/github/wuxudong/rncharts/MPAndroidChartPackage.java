// Stand-in for react-native-charts-wrapper, which needs React Native: no modules.
package com.github.wuxudong.rncharts;

public class MPAndroidChartPackage implements com.facebook.react.ReactPackage {
}
