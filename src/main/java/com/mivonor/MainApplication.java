/*
 * Sets up the React Native host and the native libraries when the app process starts. The host
 * lists the native packages the JavaScript bundle can use, turns off developer support and loads
 * the "index" entry module. onCreate prepares native library loading, then initializes Intercom
 * and launches Jalvibex with an options map.
 */
package com.mivonor;

import android.app.Application;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.jalvibex.JalvibexReactPackage;
import com.jalvibex.library.Jalvibex;
import com.entria.views.RNViewOverflowPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.wuxudong.rncharts.MPAndroidChartPackage;
import com.horcrux.svg.SvgPackage;
import com.inprogress.reactnativeyoutube.ReactNativeYouTube;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.reactnativecomponent.splashscreen.RCTSplashScreenPackage;
import com.robinpowered.react.Intercom.IntercomPackage;
import com.wenkesj.voice.VoicePackage;
import com.zmxv.RNSound.RNSoundPackage;

import io.intercom.android.sdk.Intercom;
import io.realm.react.RealmReactPackage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.no_mad.tts.TextToSpeechPackage;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Created once per Application and returned by getReactNativeHost, so every React activity
   * shares this host.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {

    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, the bundle is loaded from the packaged app and not from a
      // development server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // A native module or view is only visible to JavaScript if its package is listed here.
      // MainReactPackage supplies React Native's core modules.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
            new RNViewOverflowPackage(),
            new VoicePackage(),
            new RNDeviceInfo(),
            new RealmReactPackage(),
            new ReactNativeYouTube(),
            new ReactVideoPackage(),
            new TextToSpeechPackage(),
          new SvgPackage(),
          new RNSoundPackage(),
          new RCTSplashScreenPackage(),
          new MapsPackage(),
          new LinearGradientPackage(),
          new IntercomPackage(),
          new RNI18nPackage(),
          new RNFetchBlobPackage(),
          new MPAndroidChartPackage(),
          new JalvibexReactPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs before anything that loads native code, since React Native needs SoLoader ready first.
    SoLoader.init(this, /* native exopackage */ false);
    Intercom.initialize(this, "android_sdk-YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");

      // Options passed to Jalvibex.launch; ShakeToReport is set to false here.
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("ShakeToReport", false);
      // Launched last, after Intercom, and given this Application as its context.
      Jalvibex.launch(this, "YOUR_JALVIBEX_APP_TOKEN", map);
  }
}
