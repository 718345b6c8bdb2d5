// Stand-in for react-native-youtube, which needs React Native: no modules.
package com.inprogress.reactnativeyoutube;

public class ReactNativeYouTube implements com.facebook.react.ReactPackage {
}
