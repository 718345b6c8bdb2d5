// Stand-in for react-native-voice, which needs React Native: no modules.
package com.wenkesj.voice;

public class VoicePackage implements com.facebook.react.ReactPackage {
}
