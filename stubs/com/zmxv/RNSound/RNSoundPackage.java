// Stand-in for react-native-sound, which needs React Native: no modules.
package com.zmxv.RNSound;

public class RNSoundPackage implements com.facebook.react.ReactPackage {
}
