/*
 * Base class for the Robolectric tests, which drive the SDK through its React Native module as
 * JavaScript would. JUnit makes a new instance for each test, so each test gets a new server with
 * APP_TOKEN registered. startApp points the SDK at that server, launches MainActivity and takes
 * the "Jalvibex" module from the React context; stopServer shuts the server after the test. Tests
 * call settle after any step whose effect has to reach the server or JS.
 */
package com.mivonor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jalvibex.JalvibexNativeBridge;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.feedback.FeedbackActivity;
import com.jalvibex.server.StandInServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Plays the JS side: the server stand-in, the app as Android starts it once the server is up, the "Jalvibex" module.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class JsSide {
    public static final String APP_TOKEN = "YOUR_JALVIBEX_APP_TOKEN";
    public final StandInServer server = new StandInServer();
    public MainActivity activity;
    public JalvibexNativeBridge jalvibex;

    public JsSide() {
        server.apps.put(APP_TOKEN, "android");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public void startApp() throws Exception {
        startApp(server.start());
    }

    public void startApp(String endpoint) throws Exception {
        // Each test is a new process, with a new SDK instance.
        Field instance = JalvibexCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The endpoint is set before the activity is built, since the app starts while it is
        // built. NetworkManager reads this property on every getRetrofit call.
        System.setProperty("jalvibex.endpoint", endpoint);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        jalvibex = (JalvibexNativeBridge) activity.getReactContext().modules.get("Jalvibex");
        settle();
    }

    public List<Object[]> events() {
        return activity.getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).events;
    }

    public ViewGroup openFeedback() throws Exception {
        jalvibex.showFeedbackUI();
        // Under Robolectric, showFeedbackUI only records the started intent. The screen is built
        // from that intent here, and taking the intent from the queue means a later call gets the
        // next one.
        Activity screen = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
        // The first child of the content frame is the LinearLayout that FeedbackActivity sets as
        // its content view.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Runs a module method that answers through a Promise and returns what it resolved. The result
     * is read as soon as the method returns, so an answer that comes later is not seen.
     */
    public static Object call(Consumer<Promise> method) {
        Promise promise = new Promise();
        method.accept(promise);
        return promise.result;
    }

    // Waits for the SDK's background work and what it posts to the main thread.
    public static void settle() throws InterruptedException {
        // Three rounds cover a chain of hand-offs from the main thread to the background and back.
        // The latch task is queued on AsyncTask's default serial executor, so it runs only after
        // the tasks queued there before it. A 10 second timeout is not treated as an error; the
        // loop just goes on.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
        // A last idle runs what the final background task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
