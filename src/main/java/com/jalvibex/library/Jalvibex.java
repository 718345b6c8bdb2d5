/*
 * A static facade over the single JalvibexCore instance, so every call acts on the same shared
 * state. Lifecycle calls such as launch, stop and relaunch go to the core's own methods. Setters
 * write straight into core fields, which the core reads later when it records, captures, builds
 * reports or sends. Logs, events and traces are only kept while a session is running, so calls
 * made before launch or after stop are dropped.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.data.IssueSeverity;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.feedback.FeedbackActivity;
import com.jalvibex.library.feedback.OnNewFeedbackListener;
import com.jalvibex.library.lifecycle.LifecycleEventListener;
import com.jalvibex.library.logs.JalvibexLog;
import com.jalvibex.library.logs.LogFilter;
import com.jalvibex.library.network.NetworkEventFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The SDK's public API.
 */
public class Jalvibex {
    public static final String TAG = "Jalvibex";
    public static final String VERSION = "1.0.0";

    private static JalvibexCore core() {
        return JalvibexCore.getInstance();
    }

    /**
     * Passes an empty map rather than null, so a plain launch replaces any options kept from an
     * earlier launch with none.
     */
    public static void launch(Context context, String appToken) {
        launch(context, appToken, new HashMap<String, Object>());
    }

    public static void launch(Context context, String appToken, Map<String, Object> options) {
        core().launch(context, appToken, options);
    }

    public static void stop() {
        core().stop();
    }

    /**
     * Passes null, and the core keeps the options from the last launch. Before any launch the core
     * has no context, so nothing happens.
     */
    public static void relaunch() {
        core().relaunch(null);
    }

    public static void relaunch(Map<String, Object> options) {
        core().relaunch(options);
    }

    public static void log(String message, JalvibexLogLevel level) {
        // The timestamp is taken here, at the time of the call. Any LogFilter runs later, inside
        // the core.
        core().log(new JalvibexLog(message, level, System.currentTimeMillis()));
    }

    public static void event(String name) {
        // With null params the stored event gets a JSON null under "params".
        event(name, null);
    }

    public static void event(String name, Map<String, Object> params) {
        core().record(core().events, name, "params", params);
    }

    public static void trace(String name, Object value) {
        core().record(core().traces, name, "value", value);
    }

    public static void setEmail(String email) {
        // Read when each report is captured, so a change applies to later reports only.
        core().email = email;
    }

    public static String getEmail() {
        return core().email;
    }

    public static void setAttribute(String name, Object value) {
        core().attributes.put(name, value);
    }

    public static void clearAttribute(String name) {
        core().attributes.remove(name);
    }

    public static void clearAllAttributes() {
        core().attributes.clear();
    }

    public static void pause() {
        // Only stops screenshots: capture returns none while paused, but logs, events and traces
        // are still recorded.
        core().paused = true;
    }

    public static void resume() {
        core().paused = false;
    }

    public static void addSecureView(View view) {
        core().secureViews.add(view);
    }

    public static void removeSecureView(View view) {
        core().secureViews.remove(view);
    }

    public static void addSecureRectangle(Rect rect) {
        core().secureRects.add(rect);
    }

    public static void removeSecureRectangle(Rect rect) {
        core().secureRects.remove(rect);
    }

    public static ArrayList<Rect> getAllSecureRectangles() {
        // Returns a copy, so changing the returned list doesn't change the masks.
        return new ArrayList<>(core().secureRects);
    }

    public static void removeAllSecureRectangles() {
        core().secureRects.clear();
    }

    public static void upload(String summary, String description, IssueSeverity severity) {
        core().upload(Report.Type.Bug, severity, summary, description);
    }

    public static void showReportDialog(String summary, String description, IssueSeverity severity) {
        core().showReportDialog(summary, description, severity);
    }

    public static void logException(Throwable error) {
        // Reported as an Error with High severity: the summary is the throwable's toString and the
        // description its full stack trace.
        core().upload(Report.Type.Error, IssueSeverity.High, error.toString(), Log.getStackTraceString(error));
    }

    public static void onUncaughtException(Thread thread, Throwable error) {
        core().onUncaughtException(thread, error);
    }

    public static void showFeedbackActivity(Activity activity) {
        // A null activity is ignored and nothing is started.
        if (activity != null) {
            activity.startActivity(new Intent(activity, FeedbackActivity.class));
        }
    }

    public static void setDefaultFeedbackGreeting(String greeting) {
        core().feedbackGreeting = greeting;
    }

    public static Appearance getAppearance() {
        return core().appearance;
    }

    public static void setLogFilter(LogFilter filter) {
        core().logFilter = filter;
    }

    public static void setNetworkEventFilter(NetworkEventFilter filter) {
        core().networkEventFilter = filter;
    }

    public static void setReportAttachmentsProvider(ReportAttachmentsProvider provider) {
        core().attachmentsProvider = provider;
    }

    public static void setOnNewFeedbackListener(OnNewFeedbackListener listener) {
        core().feedbackListener = listener;
    }

    public static void setLifecycleEventsListener(LifecycleEventListener listener) {
        core().lifecycleListener = listener;
    }

    public static OkHttpClient.Builder addNetworkLoggingToOkHttpBuilder(OkHttpClient.Builder builder) {
        // Adds an application interceptor whose calls go through the core's intercept, so each
        // request made by the built client is recorded as a network event. addInterceptor returns
        // the same builder.
        return builder.addInterceptor(chain -> core().intercept(chain));
    }
}
