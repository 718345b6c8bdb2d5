/*
 * Holds the single SDK instance that every public call goes through. launch sets the application
 * context, storage, token and options, installs a chained crash handler and starts a session. Only
 * while the session is running do logs, events, traces and network exchanges collect in in-memory
 * JSON arrays. A report is a snapshot of those arrays with the attributes, email, a masked
 * screenshot and the environment, stored as pending and then sent with the session's access token;
 * sends that fail go back into storage. Lifecycle events and dialogs are posted to the main
 * thread.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvibex.library.attachment.CustomAttachment;
import com.jalvibex.library.attachment.Report;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.data.IssueSeverity;
import com.jalvibex.library.feedback.FeedbackActivity;
import com.jalvibex.library.feedback.OnNewFeedbackListener;
import com.jalvibex.library.lifecycle.LifecycleEventListener;
import com.jalvibex.library.lifecycle.LifecycleEventTypes;
import com.jalvibex.library.logs.JalvibexLog;
import com.jalvibex.library.logs.LogFilter;
import com.jalvibex.library.network.NetworkEventFilter;
import com.jalvibex.library.network.data.JalvibexNetworkEvent;
import com.jalvibex.library.network.data.JalvibexNetworkEventImpl;
import com.jalvibex.library.send.NetworkManager;
import com.jalvibex.library.serverapi.JalvibexService;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.serverapi.data.ServerResponse;
import com.jalvibex.library.serverapi.data.event.NetworkEvent;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.task.session.CreateSessionTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2copy.Call;

/**
 * The SDK's one instance: the app's context, token and launch options, the storage, and what the running session
 * records. Its network work runs in order, off the main thread, on AsyncTask's serial executor.
 */
public class JalvibexCore {
    private static JalvibexCore instance;
    /**
     * Static, so the crash handler is chained once per process, however many times launch or
     * relaunch run.
     */
    private static boolean crashHandlerInstalled;

    /**
     * Lifecycle events, report capture, dialogs and feedback delivery are posted here so they run
     * on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private Context context;
    private JalvibexStorage storage;
    private String appToken;
    /**
     * Volatile because recording, crash and network threads read it while the main thread's launch
     * and stop write it.
     */
    private volatile boolean running;
    /**
     * Once set it stays set: launch returns early and accessToken gives null, so nothing more is
     * sent.
     */
    private volatile boolean killed;
    private JalvibexException.ErrorType sessionError;
    /**
     * Set from an Activity passed to launch and on each resume. capture and showReportDialog read
     * it.
     */
    private Activity currentActivity;
    /**
     * Replaced by a copy on each launch with non-null options, and kept when the options are null.
     */
    HashMap<String, Object> options = new HashMap<>();
    boolean paused;
    String email;
    final HashMap<String, Object> attributes = new HashMap<>();
    /**
     * These four arrays are only changed inside the synchronized record and only copied inside the
     * synchronized snapshot, so a report never sees half an append.
     */
    private final JsonArray logs = new JsonArray();
    final JsonArray events = new JsonArray();
    final JsonArray traces = new JsonArray();
    private final JsonArray networkEvents = new JsonArray();
    final ArrayList<View> secureViews = new ArrayList<>();
    final ArrayList<Rect> secureRects = new ArrayList<>();
    LogFilter logFilter;
    NetworkEventFilter networkEventFilter;
    ReportAttachmentsProvider attachmentsProvider;
    OnNewFeedbackListener feedbackListener;
    LifecycleEventListener lifecycleListener;
    /**
     * When true, upload waits up to three seconds for a list offered to lateAttachments before it
     * sends.
     */
    boolean attachmentsAsync;
    final LinkedBlockingQueue<ArrayList<CustomAttachment>> lateAttachments = new LinkedBlockingQueue<>();
    public String feedbackGreeting = "Hello! Tell us what you think of the app.";
    public final Appearance appearance = new Appearance();

    /**
     * Synchronized so that concurrent first calls still create one instance.
     */
    public static synchronized JalvibexCore getInstance() {
        if (instance == null) {
            instance = new JalvibexCore();
        }
        return instance;
    }

    public JalvibexStorage getStorage() {
        return storage;
    }

    public Context getEnvironmentSource() {
        return context;
    }

    public JalvibexException.ErrorType getSessionError() {
        return sessionError;
    }

    /**
     * If the package lookup fails, app_version and app_build are left out and the other keys are
     * still filled.
     */
    public HashMap<String, Object> buildEnvironment(Context source) {
        HashMap<String, Object> environment = new HashMap<>();
        environment.put("platform", "android");
        environment.put("package", source.getPackageName());
        try {
            PackageInfo info = source.getPackageManager().getPackageInfo(source.getPackageName(), 0);
            environment.put("app_version", info.versionName);
            environment.put("app_build", info.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        environment.put("os_api", Build.VERSION.SDK_INT);
        environment.put("device_model", Build.MODEL);
        environment.put("sdk_version", Jalvibex.VERSION);
        return environment;
    }

    // For good: nothing is recorded or sent in this process afterwards.
    public void killSdk() {
        killed = true;
        running = false;
    }

    void launch(Context launcher, String token, Map<String, Object> launchOptions) {
        // The first launch stores the application context, creates the storage and registers the
        // activity tracker. Later launches keep all three and only replace the token, the current
        // activity and the options.
        if (killed) {
            return;
        }
        if (context == null) {
            context = launcher.getApplicationContext();
            storage = new JalvibexStorage(context);
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        if (launcher instanceof Activity) {
            currentActivity = (Activity) launcher;
        }
        appToken = token;
        if (launchOptions != null) {
            options = new HashMap<>(launchOptions);
        }
        storage.setSdkVersion(Jalvibex.VERSION);
        running = true;
        // The new default handler records the crash and then hands it to the handler that was
        // there before. Without this, the app's own crash handling would stop.
        if (!crashHandlerInstalled) {
            crashHandlerInstalled = true;
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                getInstance().onUncaughtException(thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
        }
        // Runs off the main thread. On success the error is cleared, reports kept from earlier
        // runs are sent and feedback is checked with no screen. On failure the error type is kept
        // for getSessionError.
        new CreateSessionTask(token, false) {
            @Override
            protected void handleResult(AsyncTaskResult<Boolean> result) {
                super.handleResult(result);
                sessionError = result.hasError() ? JalvibexException.ErrorType.fromThrowable(result.getError()) : null;
                emit(result.hasError() ? LifecycleEventTypes.SessionStartFailed : LifecycleEventTypes.SessionStarted);
                if (!result.hasError()) {
                    sendPending();
                    checkFeedback(null);
                }
            }
        }.execute();
    }

    void relaunch(Map<String, Object> launchOptions) {
        // Does nothing before the first launch, because the token and context come from it.
        if (context != null) {
            launch(context, appToken, launchOptions);
        }
    }

    void stop() {
        // Emits SessionStopped only on the change from running to stopped, so a second stop emits
        // nothing.
        if (running) {
            running = false;
            emit(LifecycleEventTypes.SessionStopped);
        }
    }

    private void emit(LifecycleEventTypes type) {
        // The listener is read when the posted task runs, so a listener set between post and
        // delivery still gets the event.
        main.post(() -> {
            if (lifecycleListener != null) {
                lifecycleListener.onEvent(type);
            }
        });
    }

    /**
     * Synchronized with snapshot on this instance. Items given while not running are dropped.
     */
    private synchronized void record(JsonArray record, JsonElement item) {
        if (running) {
            record.add(item);
        }
    }

    void record(JsonArray record, String name, String key, Object value) {
        JsonObject item = new JsonObject();
        item.addProperty("name", name);
        // A null value becomes a JSON null here, so the item keeps its key.
        item.add(key, gson.toJsonTree(value));
        item.addProperty("time", System.currentTimeMillis());
        record(record, item);
    }

    void log(JalvibexLog log) {
        if (logFilter == null) {
            recordLog(log);
        } else {
            // The filter gets recordLog as its callback and decides whether, and in what form, the
            // log is recorded.
            logFilter.filter(log, this::recordLog);
        }
    }

    private void recordLog(JalvibexLog log) {
        record(logs, gson.toJsonTree(log));
    }

    void addNetworkEvent(NetworkEvent event) {
        JalvibexNetworkEventImpl item = new JalvibexNetworkEventImpl(event);
        if (networkEventFilter == null) {
            recordNetworkEvent(item);
        } else {
            networkEventFilter.filter(item, this::recordNetworkEvent);
        }
    }

    private void recordNetworkEvent(JalvibexNetworkEvent event) {
        // The cast holds because addNetworkEvent only passes JalvibexNetworkEventImpl wrappers to
        // filters.
        record(networkEvents, gson.toJsonTree(((JalvibexNetworkEventImpl) event).getEvent()));
    }

    Response intercept(Interceptor.Chain chain) throws IOException {
        NetworkEvent event = new NetworkEvent();
        event.id = UUID.randomUUID().toString();
        event.timestamp = System.currentTimeMillis();
        event.type = "native";
        event.method = chain.request().method();
        event.url = chain.request().url().toString();
        try {
            // Only headers, status and a peeked copy of the body are read, so the response
            // returned to the caller keeps its whole body.
            Response response = chain.proceed(chain.request());
            event.status = response.code();
            event.custom.headers = new HashMap<>();
            for (String name : response.headers().names()) {
                event.custom.headers.put(name, response.header(name));
            }
            ResponseBody body = response.peekBody(1 << 20);
            event.size = body.contentLength();
            MediaType type = body.contentType();
            if (type != null && (type.type().equals("text") || type.subtype().contains("json"))) {
                event.custom.body = body.string();
            } else {
                event.custom.no_body_reason = "binary";
            }
            return response;
        } catch (IOException e) {
            event.error = e.toString();
            throw e;
        } finally {
            // Runs on success, on IOException and on any other exception, so every request gets an
            // event: the error is set only for an IOException, and the status only once a response
            // arrived.
            addNetworkEvent(event);
        }
    }

    // Captured and asked for attachments on the main thread; sent once they are in, or after a bounded wait.
    void upload(Report.Type type, IssueSeverity severity, String summary, String description) {
        // On the main thread so capture can take a screenshot and the provider runs there. The
        // running check happens when the task runs, not at the call.
        main.post(() -> {
            if (!running) {
                return;
            }
            Report report = new Report(type, severity);
            JsonObject body = snapshot(report, summary, description);
            // Cleared before the provider is asked, so a list offered for an earlier report can't
            // be attached to this one.
            lateAttachments.clear();
            ArrayList<CustomAttachment> attachments = attachmentsProvider == null ? new ArrayList<>() : attachmentsProvider.getAttachments(report);
            AsyncTask.execute(() -> {
                try {
                    // poll gives null after the 3-second wait, and the report goes out with only
                    // the provider's attachments. An interrupt also sends it without the late
                    // ones.
                    ArrayList<CustomAttachment> late = attachmentsAsync ? lateAttachments.poll(3, TimeUnit.SECONDS) : null;
                    if (late != null) {
                        attachments.addAll(late);
                    }
                } catch (InterruptedException ignored) {
                }
                body.add("attachments", gson.toJsonTree(attachments));
                storage.addPendingReport(body);
                // Runs on the AsyncTask worker, after the report is stored, so a failed send
                // leaves it stored for later.
                sendPendingReports();
            });
        });
    }

    // Kept in storage first, so that a crash that ends the process is sent after the next launch.
    void onUncaughtException(Thread thread, Throwable error) {
        // Runs on the crashing thread, which is often not the main thread. In that case capture
        // gives no screenshot.
        if (running) {
            storage.addPendingReport(snapshot(new Report(Report.Type.Crash, IssueSeverity.Critical), error.toString(),
                    Log.getStackTraceString(error)));
            sendPending();
        }
    }

    /**
     * Locked with record so the four arrays are copied consistently. deepCopy means later records
     * don't change a report already taken.
     */
    private synchronized JsonObject snapshot(Report report, String summary, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("type", report.getType().name());
        body.addProperty("severity", report.getSeverity().name());
        body.addProperty("summary", summary);
        body.addProperty("description", description);
        body.addProperty("email", email);
        body.add("attributes", gson.toJsonTree(attributes));
        body.add("logs", logs.deepCopy());
        body.add("events", events.deepCopy());
        body.add("traces", traces.deepCopy());
        body.add("network", networkEvents.deepCopy());
        body.addProperty("screenshot", capture());
        body.add("environment", gson.toJsonTree(buildEnvironment(context)));
        return body;
    }

    // The current activity's window as a Base64 PNG, secure views and rectangles blacked out; none while paused.
    private String capture() {
        Activity activity = currentActivity;
        // A screenshot needs a current activity, must not be paused and must be taken on the main
        // thread, because views can only be drawn there.
        if (paused || activity == null || Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Screen rectangles are used as given. Each secure view's mask is computed from its
        // position in the window at capture time.
        ArrayList<Rect> masks = new ArrayList<>(secureRects);
        int[] location = new int[2];
        for (View view : secureViews) {
            view.getLocationInWindow(location);
            masks.add(new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
        }
        for (Rect mask : masks) {
            Rect area = new Rect(mask);
            // Each mask is cut to the bitmap first. For example (-10, -10, 20, 20) on a 100×200
            // bitmap becomes (0, 0, 20, 20), and 400 black pixels are written. A mask lying wholly
            // outside is skipped.
            if (area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                int[] black = new int[area.width() * area.height()];
                Arrays.fill(black, Color.BLACK);
                bitmap.setPixels(black, 0, area.width(), area.left, area.top, area.width(), area.height());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private void sendPending() {
        AsyncTask.execute(this::sendPendingReports);
    }

    private void sendPendingReports() {
        String token = accessToken();
        // Without a session token the reports stay in storage until a later successful launch
        // sends them.
        if (token == null) {
            return;
        }
        // All reports are taken out of storage before sending. Each one that fails, or gets no
        // response or a response that isn't ok, is stored again with its access_token already
        // added.
        for (JsonElement item : storage.takePendingReports()) {
            JsonObject report = item.getAsJsonObject();
            report.addProperty("access_token", token);
            ServerResponse response = call(service().sendReport(report));
            if (response == null || !response.ok) {
                storage.addPendingReport(report);
            }
        }
    }

    void showReportDialog(String summary, String description, IssueSeverity severity) {
        main.post(() -> {
            // Does nothing with no current activity or while stopped. The two fields start from
            // the given summary and description, and Send uploads what the user typed.
            Activity activity = currentActivity;
            if (activity == null || !running) {
                return;
            }
            LinearLayout form = new LinearLayout(activity);
            form.setOrientation(LinearLayout.VERTICAL);
            form.setBackgroundColor(appearance.backgroundColor);
            EditText summaryField = addField(form, summary);
            EditText descriptionField = addField(form, description);
            new AlertDialog.Builder(activity).setTitle("Report a problem").setView(form)
                    .setPositiveButton("Send", (dialog, which) -> upload(Report.Type.Bug, severity,
                            summaryField.getText().toString(), descriptionField.getText().toString()))
                    .setNegativeButton("Cancel", null)
                    .show();
        });
    }

    /**
     * Text colour comes from the appearance, and the field is added to the end of the form.
     */
    public EditText addField(LinearLayout form, String text) {
        EditText field = new EditText(form.getContext());
        field.setText(text);
        field.setTextColor(appearance.textColor);
        form.addView(field);
        return field;
    }

    // Asks the server for the conversation; the replies not seen before go to the listener, once each.
    public void checkFeedback(FeedbackActivity screen) {
        AsyncTask.execute(() -> {
            String token = accessToken();
            ServerResponse response = token == null ? null : call(service().getFeedback(token));
            if (response == null || response.messages == null) {
                return;
            }
            main.post(() -> {
                if (screen != null) {
                    screen.show(response.messages);
                }
                int seen = storage.getFeedbackSeen();
                List<String> replies = new ArrayList<>();
                for (ServerResponse.Message message : response.messages) {
                    // Only support messages with an id above the stored mark are kept, and the
                    // mark moves to each one kept. For example, with a mark of 4 and support ids
                    // 3, 5, 7, the replies are 5 and 7 and the mark becomes 7.
                    if (message.support && message.id > seen) {
                        replies.add(message.text);
                        seen = message.id;
                    }
                }
                storage.setFeedbackSeen(seen);
                if (!replies.isEmpty() && feedbackListener != null) {
                    feedbackListener.onNewFeedback(replies);
                }
            });
        });
    }

    public void sendFeedback(String text, FeedbackActivity screen) {
        AsyncTask.execute(() -> {
            JsonObject message = new JsonObject();
            message.addProperty("access_token", accessToken());
            message.addProperty("text", text);
            ServerResponse response = call(service().sendFeedback(message));
            if (response != null && response.ok) {
                // The message is added to the screen only after the server has accepted it with an
                // ok response.
                main.post(() -> screen.add(text));
            }
        });
    }

    private String accessToken() {
        // Null before launch, after killSdk, or when no session is stored.
        CreateSessionResponse session = storage == null || killed ? null : storage.getSessionResponse();
        return session == null || session.result == null ? null : session.result.access_token;
    }

    private static JalvibexService service() {
        return NetworkManager.getInstance().getRetrofit().create(JalvibexService.class);
    }

    /**
     * A network failure gives null, and callers treat null as a failed call. An HTTP error
     * response gives whatever body it carries, which may be null.
     */
    private static ServerResponse call(Call<ServerResponse> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only resume matters: the activity resumed last becomes the one to capture and to show
     * dialogs over.
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
