/*
 * Exposes the Jalvibex Android library to React Native JavaScript as a native module named
 * "Jalvibex". It turns bridge arguments into library calls, and library callbacks into device
 * events. Incoming ReadableMap and ReadableArray values become plain HashMap and ArrayList trees
 * through the recursive toMap/toList pair, and optional fields are read through RNUtils with
 * type-checked defaults. The constructor installs network, log, attachment, feedback and lifecycle
 * hooks once. Whether a hook forwards to JavaScript depends on boolean flags the script sets
 * through setFlag, kept in a shared ConcurrentHashMap. Attachment collection is a round trip: the
 * provider emits an event with a fresh id, and the script later supplies files through
 * setAttachments.
 */
package com.jalvibex;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.attachment.CustomAttachment;
import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.data.IssueSeverity;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.jalvibex.library.exchange.ExchangeNetworkEvent;
import com.jalvibex.library.feedback.OnNewFeedbackListener;
import com.jalvibex.library.lifecycle.LifecycleEventListener;
import com.jalvibex.library.lifecycle.LifecycleEventTypes;
import com.jalvibex.library.logs.JalvibexLog;
import com.jalvibex.library.logs.LogFilter;
import com.jalvibex.library.logs.LogListener;
import com.jalvibex.library.network.NetworkEventFilter;
import com.jalvibex.library.network.NetworkEventListener;
import com.jalvibex.library.network.data.JalvibexNetworkEvent;
import com.jalvibex.library.network.data.JalvibexNetworkEventImpl;
import com.jalvibex.library.serverapi.data.event.NetworkEvent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalvibexNativeBridge extends ReactContextBaseJavaModule {
    /**
     * Carries a JavaScript error message as a Throwable so logException can hand script-side
     * errors to the library's Java exception APIs. It holds only the message, and its stack trace
     * is the Java stack at the point logException creates it.
     */
    private static class ReactNativeWebException extends Throwable {
        public ReactNativeWebException(String s) {
            super(s);
        }
    }

    /**
     * Null-tolerant, type-checked readers for bridge maps. Each returns the default when the map
     * is null, the key is absent, or the stored value has another ReadableType. For example, a
     * string sent where optInt expects a number yields the default instead of throwing.
     */
    private static class RNUtils {
        /**
         * A key present with a JavaScript null still counts as present here, but its ReadableType
         * is Null, so every opt reader below falls back to its default for it.
         */
        private static boolean mapHasKey(ReadableMap inputMap, String key) {
            return (null != inputMap && inputMap.hasKey(key));
        }

        public static String optString(ReadableMap inputMap, String key, String defaultValue) {
            return mapHasKey(inputMap, key) && inputMap.getType(key) == ReadableType.String ? inputMap.getString(key) : defaultValue;
        }

        public static boolean optBoolean(ReadableMap inputMap, String key, boolean defaultValue) {
            return mapHasKey(inputMap, key) && inputMap.getType(key) == ReadableType.Boolean ? inputMap.getBoolean(key) : defaultValue;
        }

        public static int optInt(ReadableMap inputMap, String key, int defaultValue) {
            return mapHasKey(inputMap, key) && inputMap.getType(key) == ReadableType.Number ? inputMap.getInt(key) : defaultValue;
        }

        public static double optDouble(ReadableMap inputMap, String key, double defaultValue) {
            return mapHasKey(inputMap, key) && inputMap.getType(key) == ReadableType.Number ? inputMap.getDouble(key) : defaultValue;
        }

        public static ReadableMap optReadableMap(ReadableMap inputMap, String key, ReadableMap defaultValue) {
            return mapHasKey(inputMap, key) && inputMap.getType(key) == ReadableType.Map ? inputMap.getMap(key) : defaultValue;
        }

        public static int colorFromString(String in) {
            int color = 0x00000000;
            try {
                color = Color.parseColor(in);
            }
            catch (Exception ignored) {
            }
            return color;
        }
    }

    /**
     * Converts one map entry to a plain Java value. Numbers always come out as Double, so an
     * integer 3 from JavaScript arrives as 3.0. Nested maps and arrays recurse through toMap and
     * toList, so the whole tree ends up free of bridge types. Callers check hasKey first, because
     * getType needs the key to exist.
     */
    private static Object getElementFromMap(ReadableMap inputMap, String key) {
        ReadableType readableType = inputMap.getType(key);
        Object currentValue;
        switch (readableType) {
            case Null:
                currentValue = null;
                break;
            case Boolean:
                currentValue = inputMap.getBoolean(key);
                break;
            case Number:
                currentValue = inputMap.getDouble(key);
                break;
            case String:
                currentValue = inputMap.getString(key);
                break;
            case Map:
                currentValue = toMap(inputMap.getMap(key));
                break;
            case Array:
                currentValue = toList(inputMap.getArray(key));
                break;
            default:
                currentValue = null;
                break;
        }
        return currentValue;
    }

    /**
     * Same conversion as getElementFromMap, but for an array slot. Keeping the two switch
     * statements identical ensures values convert the same way whether they sit in a map or in a
     * list.
     */
    private static Object getElementFromArray(ReadableArray inputArray, int index) {
        ReadableType readableType = inputArray.getType(index);
        Object currentValue;
        switch (readableType) {
            case Null:
                currentValue = null;
                break;
            case Boolean:
                currentValue = inputArray.getBoolean(index);
                break;
            case Number:
                currentValue = inputArray.getDouble(index);
                break;
            case String:
                currentValue = inputArray.getString(index);
                break;
            case Map:
                currentValue = toMap(inputArray.getMap(index));
                break;
            case Array:
                currentValue = toList(inputArray.getArray(index));
                break;
            default:
                currentValue = null;
                break;
        }
        return currentValue;
    }

    /**
     * Keeps element order, and keeps null slots as null entries, so indexes in the Java list match
     * the JavaScript array. The list is sized up front from array.size().
     */
    private static ArrayList<Object> toList(ReadableArray array) {
        ArrayList<Object> list = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            list.add(getElementFromArray(array, i));
        }
        return list;
    }

    /**
     * Example: {"a":1,"b":[true,"x"]} becomes {a=1.0, b=[true, x]}. Key order is not kept, because
     * the result is a HashMap.
     */
    private static HashMap<String, Object> toMap(ReadableMap readableMap) {
        final HashMap<String, Object> result = new HashMap<>();
        if (readableMap == null) {
            return result; // empty map instead of null
        }
        for (ReadableMapKeySetIterator iter = readableMap.keySetIterator(); iter.hasNextKey(); ) {
            final String key = iter.nextKey();
            result.put(key, getElementFromMap(readableMap, key));
        }
        return result;
    }

    /**
     * Kept so getVersions can reach the PackageManager; packageName is read once in the
     * constructor and reused there.
     */
    private final ReactApplicationContext reactContext;
    private final String packageName;

    /**
     * Event names emitted through the device event emitter; the JavaScript side must subscribe to
     * these exact strings to receive filter, attachment, feedback and lifecycle callbacks.
     */
    private final String BGS_NETFLT_EVENT_NAME = "bgsNetFilterEvent";
    private final String BGS_LOGFLT_EVENT_NAME = "bgsLogFilterEvent";
    private final String BGS_ATTACHMENTS_EVENT_NAME = "bgsAttachmentsEvent";
    private final String BGS_NEW_FEEDBACK_MESSAGES_EVENT_NAME = "bgsNewFeedbackMessagesEvent";
    private final String BGS_LIFECYCLE_EVENT_NAME = "bgsLifecycleEvent";

    /**
     * Switches written by setFlag and read by the hooks in setupEventsFilters, without any extra
     * locking. The keys read are netFilter, logFilter, feedbackHandler and lifecycleHandler; a key
     * that was never set counts as false.
     */
    private final ConcurrentHashMap<String, Boolean> flags = new ConcurrentHashMap<>();

    /**
     * Runs once, from the constructor, so every hook is installed before any script call reaches
     * this module. Each filter either hands the item to JavaScript or passes it on to the
     * library's own listener; it never does both.
     */
    private void setupEventsFilters() {
        Jalvibex.setNetworkEventFilter(new NetworkEventFilter() {
            @Override
            public void filter(
                    JalvibexNetworkEvent jalvibexNetworkEvent,
                    NetworkEventListener networkEventListener
            ) {
                // With netFilter on, the event goes to JavaScript and networkEventListener is not
                // called here. The library then only sees the event if the script sends it back,
                // for example through logNetworkEvent, whose fields mirror the ones emitted by
                // processNetworkEvent.
                if (flags.containsKey("netFilter") && flags.get("netFilter")) {
                    processNetworkEvent(jalvibexNetworkEvent);
                    return;
                }

                networkEventListener.onEvent(jalvibexNetworkEvent);
            }
        });

        Jalvibex.setLogFilter(new LogFilter() {
            @Override
            public void filter(JalvibexLog jalvibexLog, LogListener logListener) {
                // Same switch for logs: with logFilter on, the log is emitted to JavaScript only.
                // With the flag off or unset, it passes to logListener unchanged.
                if (flags.containsKey("logFilter") && flags.get("logFilter")) {
                    processLogEvent(jalvibexLog);
                    return;
                }

                logListener.onLog(jalvibexLog);
            }
        });

        // Turns on asynchronous attachments before the provider is registered. The provider below
        // returns an empty list, and the real attachments arrive later through setAttachments.
        JalvibexInternalAdapter.setAttachmentsAsync(true);
        Jalvibex.setReportAttachmentsProvider(new ReportAttachmentsProvider() {
            @Override
            public ArrayList<CustomAttachment> getAttachments(Report report) {
                // Builds the event payload {report: {severity, type}, id}. The id is a new random
                // UUID for every request, so the script can tell concurrent attachment requests
                // apart.
                WritableMap reportMap = Arguments.createMap();
                reportMap.putInt("severity", report.getSeverity().getIntValue());
                reportMap.putString("type", report.getType().toString());

                WritableMap map = Arguments.createMap();
                map.putMap("report", reportMap);
                map.putString("id", UUID.randomUUID().toString());

                notifyClient(BGS_ATTACHMENTS_EVENT_NAME, map);
                //We return empty array here because we will set attachments outside using the setAttachments bridge method
                return new ArrayList<>();
            }
        });

        Jalvibex.setOnNewFeedbackListener(new OnNewFeedbackListener() {
            @Override
            public void onNewFeedback(List<String> list) {
                // Messages are forwarded only while feedbackHandler is on; otherwise this listener
                // drops them. They are copied into a WritableArray in their original order.
                if (flags.containsKey("feedbackHandler") && flags.get("feedbackHandler")) {
                    WritableMap event = Arguments.createMap();
                    WritableArray messages = Arguments.createArray();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        messages.pushString(list.get(i));
                    }
                    event.putArray("messages", messages);

                    notifyClient(BGS_NEW_FEEDBACK_MESSAGES_EVENT_NAME, event);
                    return;
                }
            }
        });

        Jalvibex.setLifecycleEventsListener(new LifecycleEventListener() {
            @Override
            public void onEvent(LifecycleEventTypes eventType) {
                // Emits the lifecycle type's integer value as the whole payload, using the int
                // overload of notifyClient rather than a map.
                if (flags.containsKey("lifecycleHandler") && flags.get("lifecycleHandler")) {
                    notifyClient(BGS_LIFECYCLE_EVENT_NAME, eventType.getIntValue());
                }
            }
        });
    }

    /**
     * Flattens the library's network event into a bridge map with the same field names
     * logNetworkEvent later reads back. The timestamp and size go through putDouble, and the
     * custom headers are converted with makeNativeMap.
     */
    private void processNetworkEvent(JalvibexNetworkEvent jalvibexNetworkEvent) {
        WritableMap event = Arguments.createMap();

        // The cast requires the library to hand over a JalvibexNetworkEventImpl; any other
        // implementation throws ClassCastException.
        NetworkEvent jsonEvent = ((JalvibexNetworkEventImpl) jalvibexNetworkEvent).getEvent();
        event.putString("id", jsonEvent.id);
        event.putDouble("timestamp", jsonEvent.timestamp);
        event.putBoolean("isSupplement", jsonEvent.isSupplement);
        event.putString("type", jsonEvent.type);
        event.putString("method", jsonEvent.method);
        event.putString("error", jsonEvent.error);
        event.putString("url", jsonEvent.url);
        event.putDouble("size", jsonEvent.getSize());
        event.putInt("status", jsonEvent.status);
        event.putBoolean("isFiltered", jsonEvent.isFiltered);
        event.putString("body", jsonEvent.custom.body);
        event.putString("no_body_reason", jsonEvent.custom.no_body_reason);
        event.putMap("headers", Arguments.makeNativeMap(jsonEvent.custom.headers));

        notifyClient(BGS_NETFLT_EVENT_NAME, event);
    }

    /**
     * Sends only the message text and the integer value of the log level. The numbering of that
     * value is whatever JalvibexLogLevel.getIntValue returns.
     */
    private void processLogEvent(JalvibexLog jalvibexLog) {
        WritableMap event = Arguments.createMap();

        event.putString("text", jalvibexLog.getMessage());
        event.putInt("level", jalvibexLog.getLevel().getIntValue());

        notifyClient(BGS_LOGFLT_EVENT_NAME, event);
    }

    /**
     * Both overloads emit through React Native's RCTDeviceEventEmitter JavaScript module, looked
     * up from the application context on every call.
     */
    private void notifyClient(String event, WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }

    private void notifyClient(String event, int param) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, param);
    }

    /**
     * Hooks are installed during construction, so network, log and feedback handling is in place
     * as soon as React creates the module, even before the script calls launch.
     */
    public JalvibexNativeBridge(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
        packageName = this.reactContext.getPackageName();

        setupEventsFilters();
    }

    /**
     * Returns a factory whose clients carry Jalvibex network logging together with React Native's
     * cookie jar container.
     */
    public static OkHttpClientFactory getDefaultHttpFactory() {
        return new DefaultNetworkInterceptorFactory();
    }

    /**
     * Logging is added to the builder first, and the cookie jar is set afterwards on the builder
     * Jalvibex returns.
     */
    private static class DefaultNetworkInterceptorFactory implements OkHttpClientFactory {
        @Override
        public OkHttpClient createNewNetworkModuleClient() {
            return Jalvibex.addNetworkLoggingToOkHttpBuilder(new OkHttpClient.Builder())
                    .cookieJar(new ReactCookieJarContainer()).build();
        }
    }

    @Override
    public String getName() {
        // The name under which JavaScript finds this module in NativeModules.
        return "Jalvibex";
    }

    @ReactMethod
    public void setFlag(String key, boolean value) {
        // Stores or overwrites the flag. Keys are not checked, so an unknown key is stored but has
        // no effect, because no hook reads it.
        flags.put(key, value);
    }

    @ReactMethod
    public void launch(String key, ReadableMap options) {
        // If there is no current activity, the call returns silently and nothing is launched. A
        // null options map selects the two-argument overload; otherwise the options are converted
        // to a plain Java map first.
        Activity rawActivity = getCurrentActivity();
        if (null == rawActivity) {
            return;
        }

        if (null == options) {
            Jalvibex.launch(rawActivity, key);
        } else {
            Jalvibex.launch(rawActivity, key, JalvibexNativeBridge.toMap(options));
        }
    }

    @ReactMethod
    public void stop() {
        Jalvibex.stop();
    }

    @ReactMethod
    public void relaunch(ReadableMap options) {
        // A null options map selects the no-argument relaunch; otherwise the options are converted
        // through toMap, so numbers arrive as Double.
        if (null == options) {
            Jalvibex.relaunch();
        } else {
            Jalvibex.relaunch(JalvibexNativeBridge.toMap(options));
        }
    }

    @ReactMethod
    public void log(ReadableMap payload) {
        // A missing or non-string message becomes "" and is then dropped by the isEmpty check. A
        // missing level becomes 0, which falls to the default case.
        String message = RNUtils.optString(payload, "message", "");
        int level = RNUtils.optInt(payload, "level", 0);

        if (TextUtils.isEmpty(message)) {
            return;
        }

        JalvibexLogLevel logLevel;
        // Maps 1 to 5 onto Error, Warning, Info, Debug and Verbose. Any other value, such as 0 or
        // 7, is logged as Info.
        switch (level) {
            case 1:
                logLevel = JalvibexLogLevel.Error;
                break;
            case 2:
                logLevel = JalvibexLogLevel.Warning;
                break;
            case 3:
                logLevel = JalvibexLogLevel.Info;
                break;
            case 4:
                logLevel = JalvibexLogLevel.Debug;
                break;
            case 5:
                logLevel = JalvibexLogLevel.Verbose;
                break;
            default:
                logLevel = JalvibexLogLevel.Info;
                break;
        }

        Jalvibex.log(message, logLevel);
    }

    @ReactMethod
    public void event(ReadableMap payload) {
        String name = RNUtils.optString(payload, "name", "");
        ReadableMap map = null;
        // params is read with getMap, so it must be a map or null. When it is absent or null, the
        // overload without parameters is used.
        if (payload.hasKey("params")) {
            map = payload.getMap("params");
        }

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (null != map) {
            Jalvibex.event(name, JalvibexNativeBridge.toMap(map));
        }
        else {
            Jalvibex.event(name);
        }
    }

    @ReactMethod
    public void trace(ReadableMap payload) {
        String name = RNUtils.optString(payload, "name", "");
        // A missing value or a JavaScript null leaves value null, and the trace is skipped.
        // Numeric values reach the library as Double.
        Object value = null;
        if (payload.hasKey("value")) {
            value = JalvibexNativeBridge.getElementFromMap(payload, "value");
        }

        if (TextUtils.isEmpty(name) || null == value) {
            return;
        }

        Jalvibex.trace(name, value);
    }

    @ReactMethod
    public void pause() {
        Jalvibex.pause();
    }

    @ReactMethod
    public void resume() {
        Jalvibex.resume();
    }

    @ReactMethod
    public void toggleProtected(int viewId, boolean enable) {
        // viewId is a native view id looked up in the current activity. With no activity, or no
        // view with that id, the call does nothing.
        Activity rawActivity = getCurrentActivity();
        if (null == rawActivity) {
            return;
        }

        View view = rawActivity.findViewById(viewId);
        if (null == view) {
            return;
        }

        if (enable) {
            Jalvibex.addSecureView(view);
        } else {
            Jalvibex.removeSecureView(view);
        }
    }

    /* FEATURE REQUESTS SECTION */

    @ReactMethod
    public void showReportDialog(ReadableMap payload) {
        // Unlike upload, an empty summary is allowed here and passed through as "". A missing
        // severity defaults to 3, which maps to High.
        String summary = RNUtils.optString(payload, "summary", "");
        String description = RNUtils.optString(payload, "description", "");
        int iseverity = RNUtils.optInt(payload, "severity", 3);

        IssueSeverity severity;
        // Mapping: 1 VeryLow, 2 Medium, 3 High, 4 Critical, 5 Blocker. Any other number, for
        // example 0 or 9, becomes Medium.
        switch (iseverity) {
            case 1:
                severity = IssueSeverity.VeryLow;
                break;
            case 2:
                severity = IssueSeverity.Medium;
                break;
            case 3:
                severity = IssueSeverity.High;
                break;
            case 4:
                severity = IssueSeverity.Critical;
                break;
            case 5:
                severity = IssueSeverity.Blocker;
                break;
            default:
                severity = IssueSeverity.Medium;
                break;
        }

        Jalvibex.showReportDialog(summary, description, severity);
    }

    @ReactMethod
    public void upload(ReadableMap payload) {
        String summary = RNUtils.optString(payload, "summary", "");
        String description = RNUtils.optString(payload, "description", "");
        int iseverity = RNUtils.optInt(payload, "severity", 3);

        // Upload requires a non-empty summary; without one, nothing is sent. Severity uses the
        // same 1 to 5 mapping as showReportDialog.
        if (TextUtils.isEmpty(summary)) {
            return;
        }

        IssueSeverity severity;
        switch (iseverity) {
            case 1:
                severity = IssueSeverity.VeryLow;
                break;
            case 2:
                severity = IssueSeverity.Medium;
                break;
            case 3:
                severity = IssueSeverity.High;
                break;
            case 4:
                severity = IssueSeverity.Critical;
                break;
            case 5:
                severity = IssueSeverity.Blocker;
                break;
            default:
                severity = IssueSeverity.Medium;
                break;
        }

        Jalvibex.upload(summary, description, severity);
    }

    /* END OF FEATURE REQUESTS SECTION */

    /* SETTERS SECTION */

    @ReactMethod
    public void setEmail(ReadableMap payload) {
        // A missing or non-string email becomes null, which has the same effect as clearEmail.
        Jalvibex.setEmail(RNUtils.optString(payload, "email", null));
    }

    @ReactMethod
    public void clearEmail() {
        Jalvibex.setEmail(null);
    }

    @ReactMethod
    public void getEmail(Promise promise) {
        String result = Jalvibex.getEmail();
        // Resolves with the stored email, which may be null if none was set.
        promise.resolve(result);
    }

    @ReactMethod
    public void setAttribute(ReadableMap payload) {
        // Both a non-empty name and a non-null value are required. The value goes through
        // getElementFromMap, so nested objects arrive as HashMap or ArrayList and numbers as
        // Double.
        String name = RNUtils.optString(payload, "name", "");
        if (TextUtils.isEmpty(name)) {
            return;
        }

        Object obj = null;
        if (payload.hasKey("value")) {
            obj = JalvibexNativeBridge.getElementFromMap(payload, "value");
        }

        if (null == obj) {
            return;
        }

        Jalvibex.setAttribute(name, obj);
    }

    @ReactMethod
    public void clearAttribute(ReadableMap payload) {
        // A missing or empty name returns without calling the library.
        String name = RNUtils.optString(payload, "name", "");
        if (TextUtils.isEmpty(name)) {
            return;
        }

        Jalvibex.clearAttribute(name);
    }

    @ReactMethod
    public void clearAllAttributes() {
        Jalvibex.clearAllAttributes();
    }

    /* END OF SETTERS SECTION */

    @ReactMethod
    public void showFeedbackUI() {
        Activity rawActivity = getCurrentActivity();
        Jalvibex.showFeedbackActivity(rawActivity);
    }

    @ReactMethod
    public void setDefaultFeedbackGreeting(String greetingMessage) {
        // An empty or null greeting is ignored, so any greeting already set stays in place.
        if (TextUtils.isEmpty(greetingMessage)) {
            return;
        }

        Jalvibex.setDefaultFeedbackGreeting(greetingMessage);
    }

    @ReactMethod
    public void logException(String errorMessage, boolean handled, Promise promise) throws ReactNativeWebException {
        ReactNativeWebException exception = new ReactNativeWebException(errorMessage);
        if (handled) {
            Jalvibex.logException(exception);
        }
        else {
            Jalvibex.onUncaughtException(Thread.currentThread(), exception);
        }

        promise.resolve("");
    }

    @ReactMethod
    public void addSecureRect(int x, int y, int width, int height) {
        // Converts x, y, width and height to the left, top, right and bottom that Rect expects.
        // Example: (10, 20, 100, 50) becomes Rect(10, 20, 110, 70).
        Jalvibex.addSecureRectangle(new Rect(x, y, x + width, y + height));
    }

    @ReactMethod
    public void removeSecureRect(int x, int y, int width, int height) {
        // Uses the same conversion as addSecureRect, so passing the same four numbers builds an
        // equal Rect.
        Jalvibex.removeSecureRectangle(new Rect(x, y, x + width, y + height));
    }

    @ReactMethod
    public void getAllSecureRects(Promise promise) {
        // Converts each rectangle back to [x, y, width, height], reversing addSecureRect. Example:
        // Rect(10, 20, 110, 70) becomes [10, 20, 100, 50]. The result is resolved as a nested
        // array, in the order the library returns them.
        ArrayList<Rect> rects = Jalvibex.getAllSecureRectangles();
        int[][] arrays = new int[rects.size()][];
        int i = 0;
        for (Rect rect: rects) {
            arrays[i] = new int[]{ rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top };
            i++;
        }

        WritableArray array = Arguments.makeNativeArray(arrays);
        promise.resolve(array);
    }

    @ReactMethod
    public void removeAllSecureRects() {
        Jalvibex.removeAllSecureRectangles();
    }

    @ReactMethod
    public void getVersions(Promise promise) {
        try {
            // Reports versionName and versionCode, with the code converted to a string. If the
            // package lookup fails, the promise is rejected with that exception.
            PackageInfo packageInfo = reactContext.getPackageManager().getPackageInfo(packageName, 0);

            WritableMap versions = Arguments.createMap();
            versions.putString("version", packageInfo.versionName);
            versions.putString("build", Integer.toString(packageInfo.versionCode));

            promise.resolve(versions);
        } catch (PackageManager.NameNotFoundException e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getLaunchOptions(Promise promise) {
        // Serializes the launch options to a JSON string. If serialization throws, the exception
        // is swallowed and the finally block resolves the promise with "". Either way the promise
        // is resolved exactly once.
        HashMap<String, Object> options = JalvibexInternalAdapter.getLaunchOptions();

        String result = "";
        try {
            result = new JSONObject(options).toString();
        } catch (Exception ex) {
        } finally {
            promise.resolve(result);
        }
    }

    @ReactMethod
    public void logNetworkEvent(String networkEvent) {
        // Input that is not valid JSON is dropped silently. The timestamp is always the current
        // time, not a value taken from the JSON, and missing fields fall back to empty strings, 0
        // or false.
        JSONObject log;
        try {
            log = new JSONObject(networkEvent);
        } catch (JSONException ex) {
            return;
        }

        ExchangeNetworkEvent event = new ExchangeNetworkEvent();
        event.timestamp = System.currentTimeMillis();
        event.id = log.optString("id", "");
        event.type = log.optString("type", "");
        event.method = log.optString("method", "");
        event.url = log.optString("url", "");
        event.size = log.optLong("size", 0);
        event.status = log.optInt("status", 0);
        event.isFiltered = log.optBoolean("isFiltered", false);
        event.isSupplement = log.optBoolean("isSupplement", false);

        // isNull is true both for a missing key and for a JSON null, so either case gives a null
        // body. Only a present, non-null value goes through optString. The same rule applies to
        // no_body_reason and error below.
        if (log.isNull("body")) {
            event.body = null;
        }
        else {
            event.body = log.optString("body", "");
        }

        if (log.isNull("no_body_reason")) {
            event.no_body_reason = null;
        }
        else {
            event.no_body_reason = log.optString("no_body_reason", "");
        }

        if (log.isNull("error")) {
            event.error = null;
        }
        else {
            event.error = log.optString("error", "");
        }

        // Header values are coerced to strings by optString. If headers is missing or is not an
        // object, the event gets an empty map instead of null.
        HashMap<String, String> headers = new HashMap<>();
        JSONObject headersMap = log.optJSONObject("headers");
        if (headersMap != null) {
            Iterator<String> it =  headersMap.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = headersMap.optString(key, "");
                headers.put(key, value);
            }
        }
        event.headers = headers;
        JalvibexInternalAdapter.addNetworkEvent(event);
    }

    @ReactMethod
    public void setAttachments(String attachments) {
        // Unparseable JSON returns without calling setAttachments at all. A valid object without
        // an attachments array sets an empty list.
        JSONObject report;
        try {
            report = new JSONObject(attachments);
        } catch (JSONException ex) {
            return;
        }

        ArrayList<CustomAttachment> customAttachments = new ArrayList<>();
        JSONArray attachmentsArray = report.optJSONArray("attachments");
        if (null == attachmentsArray) {
            JalvibexInternalAdapter.setAttachments(customAttachments);
            return;
        }

        int length = attachmentsArray.length();
        String attachmentFullpath, attachmentData, attachmentFilename;
        for (int i = 0; i < length; i++) {
            // Entries that are not objects are skipped. For each object, a non-empty fullpath
            // takes priority over data, and an entry with neither produces no attachment.
            JSONObject attachmentObject = attachmentsArray.optJSONObject(i);
            if (null == attachmentObject) {
                continue;
            }

            CustomAttachment customAttachment = null;
            try {
                attachmentFullpath = attachmentObject.optString("fullpath", "");
                if (!attachmentFullpath.equals("")) {
                    customAttachment = CustomAttachment.fromDataFilePath(attachmentFullpath);
                } else {
                    attachmentData = attachmentObject.optString("data", "");
                    if (!attachmentData.equals("")) {
                        customAttachment = CustomAttachment.fromDataString(attachmentData);
                    }
                }
            } catch (Exception e) {
                // If building an attachment throws, the error is written to the Jalvibex log at
                // Error level and that entry is skipped; the remaining entries are still
                // processed.
                Jalvibex.log(
                        "Failed to handle attachment. Error follows" +
                                (e.getMessage() != null ? e.getMessage() : "<no_message>"), JalvibexLogLevel.Error);
            }

            if (null != customAttachment) {
                // Missing filename or name fields are set as empty strings rather than left unset.
                attachmentFilename = attachmentObject.optString("filename", "");
                String name = attachmentObject.optString("name", "");
                customAttachment.setFileName(attachmentFilename);
                customAttachment.setName(name);

                customAttachments.add(customAttachment);
            }
        }

        // Receives every attachment that was built successfully, in array order.
        JalvibexInternalAdapter.setAttachments(customAttachments);
    }

    @ReactMethod
    public void getAppearance(Promise promise) {
        Jalvibex.getAppearance();

        WritableMap appearance = Arguments.createMap();
        appearance.putString("key1", "val1");
        appearance.putString("key2", "val2");
        promise.resolve(appearance);
    }

    @ReactMethod
    public void setAppearance(Promise promise) {
        Jalvibex.getAppearance();

        WritableMap appearance = Arguments.createMap();
        appearance.putString("key1", "val1");
        appearance.putString("key2", "val2");
        promise.resolve(appearance);
    }

    @ReactMethod
    public void testCrash() {
        // Schedules throwException to run 100 ms later through a Handler, so the throw happens
        // after this bridge call has returned rather than inside it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JalvibexInternalAdapter.throwException();
            }
        }, 100);
    }

    @ReactMethod
    public void hideKeyboard(Boolean _flag) {
        return;
    }
}
