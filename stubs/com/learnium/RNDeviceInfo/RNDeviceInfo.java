// Stand-in for react-native-device-info, which needs React Native: no modules.
package com.learnium.RNDeviceInfo;

public class RNDeviceInfo implements com.facebook.react.ReactPackage {
}
