// Stand-in for react-native-i18n, which needs React Native: no modules.
package com.AlexanderZaytsev.RNI18n;

public class RNI18nPackage implements com.facebook.react.ReactPackage {
}
