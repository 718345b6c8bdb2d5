// Stand-in for React Native's MainReactPackage: the core modules need React Native's runtime, so it has none.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
