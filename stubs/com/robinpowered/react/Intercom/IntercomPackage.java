// Stand-in for react-native-intercom, which needs React Native: no modules.
package com.robinpowered.react.Intercom;

public class IntercomPackage implements com.facebook.react.ReactPackage {
}
