// Stand-in for react-native-fetch-blob, which needs React Native: no modules.
package com.RNFetchBlob;

public class RNFetchBlobPackage implements com.facebook.react.ReactPackage {
}
