// Stand-in for react-native-tts, which needs React Native: no modules.
package net.no_mad.tts;

public class TextToSpeechPackage implements com.facebook.react.ReactPackage {
}
