// Stand-in for react-native-splashscreen: the splash needs React Native's runtime; opening it does nothing visible.
package com.reactnativecomponent.splashscreen;

import android.app.Activity;

public class RCTSplashScreen {
    public static void openSplashScreen(Activity activity) {
    }
}
