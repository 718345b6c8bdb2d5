/*
 * Gets a session token from the server on a background thread and keeps the reply in core storage.
 * doInBackground reads any stored session and returns early when it holds a token and force is
 * false. Otherwise it sends a request with the app token, the previous token and the environment.
 * A good reply is saved, and a failed one goes through buildError, which may kill the SDK or mark
 * the stored session invalid. handleResult then runs on the main thread and logs any failure that
 * is not an unavailable network.
 */
package com.jalvibex.library.task.session;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.JalvibexException;
import com.jalvibex.library.send.NetworkManager;
import com.jalvibex.library.serverapi.JalvibexService;
import com.jalvibex.library.serverapi.data.CreateSessionRequest;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.StringUtils;

import java.text.MessageFormat;

import retrofit2copy.Call;
import retrofit2copy.Response;

/**
 * Runs off the main thread to obtain a session. The result is true on success, or carries the
 * caught exception or a JalvibexException built from the server reply.
 */
public class CreateSessionTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>> {

    private static final String TAG = "a";

    /**
     * Sent as app_token and also included in the log and warning text for an application type
     * mismatch.
     */
    private final String appToken;
    /**
     * When true, a new session is requested even if a stored token exists.
     */
    private final boolean force;

    public CreateSessionTask(String appToken, boolean force) {
        this.appToken = appToken;
        this.force = force;
    }

    @Override
    protected AsyncTaskResult<Boolean> doInBackground(Void... params) {

        try {
            JalvibexCore core = JalvibexCore.getInstance();

            CreateSessionResponse prevSessionResponse = core.getStorage().getSessionResponse();

            // Starts empty, so when no reply is stored the request carries an empty previous token
            // and the early return below is skipped.
            String prevToken = "";
            if (prevSessionResponse != null && prevSessionResponse.result != null) {
                prevToken = prevSessionResponse.result.access_token;
            }

            // An existing session is reused unless a new one is forced
            if (!StringUtils.isNullOrEmpty(prevToken) && !force) {
                return new AsyncTaskResult<>(true);
            }

            CreateSessionRequest request = new CreateSessionRequest();
            request.app_token = this.appToken;
            // The old token is sent even when force replaces a session that is still stored.
            request.access_token = prevToken;
            request.environment = core.buildEnvironment(core.getEnvironmentSource());

            JalvibexService service = NetworkManager.getInstance().getRetrofit().create(JalvibexService.class);
            Call<CreateSessionResponse> createSession = service.createSession(request);

            // execute() is synchronous and blocks until the server answers, which is why this runs
            // in doInBackground and not on the main thread.
            Response<CreateSessionResponse> response = createSession.execute();
            // Success needs all three checks: an HTTP success status, the ok flag and no error
            // object. Any other outcome leaves the stored session unchanged and is turned into an
            // exception.
            if (response.isSuccessful() && response.body().ok && response.body().error == null) {
                core.getStorage().setSessionResponse(response.body());
            } else {
                return new AsyncTaskResult<>(buildError(response));
            }
        } catch (Exception | OutOfMemoryError e) {
            return new AsyncTaskResult<>(e);
        }

        return new AsyncTaskResult<>(true);
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Boolean> result) {
        handleResult(result);
    }

    /**
     * Runs on the main thread through onPostExecute. NetworkUnavailable failures are not logged,
     * and every other error is logged with its exception.
     */
    protected void handleResult(AsyncTaskResult<Boolean> result) {
        super.onPostExecute(result);

        if (result.hasError() && JalvibexException.ErrorType.fromThrowable(result.getError()) != JalvibexException.ErrorType.NetworkUnavailable) {
            LogWrapper.logException(TAG, "CreateSessionTask failed", result.getError());
        }
    }

    private JalvibexException buildError(Response<CreateSessionResponse> response) {
        JalvibexCore core = JalvibexCore.getInstance();
        // A reply with a failure status has no body; its error body, if any, carries the same fields.
        CreateSessionResponse body = response.body() != null ? response.body()
                : new Gson().fromJson(response.errorBody().charStream(), CreateSessionResponse.class);
        // String concatenation prints "null" here when there is no body or no error object.
        JalvibexException e = new JalvibexException("CreateSessionTask failed with error: " + (body == null ? null : body.error));
        int code;
        if (body != null && body.error != null) {
            code = body.error.code;
            // Trace for 11004: the mismatch is logged, a warning with the token is written and the
            // SDK is killed, then the check below sets InvalidAppToken. For 99099 the SDK is
            // killed, but the exception keeps its default type and storage is not changed.
            switch (code) {
                case 14019: // invalid app token
                case 99098: // unsupported SDK version
                case 11004: // application type mismatch
                    if (code == 99098) {
                        handleUnsupportedSdk();
                    } else if (code == 11004) {
                        LogWrapper.logError(TAG, "Got APPLICATION_TYPE_MISMATCH_CODE for the app token " + appToken, true);
                        Log.w(Jalvibex.TAG,
                                MessageFormat.format("It seems that application token {0} belongs to an application of another type (iOS or Web)", appToken));
                        core.killSdk();
                    } else {
                        LogWrapper.logError(TAG, "Invalid app token, kill SDK.", true);
                        core.killSdk();
                    }
                    break;
                case 99099: // server asks to stop the SDK
                    LogWrapper.logWarning(TAG, "Server asked to kill SDK");
                    core.killSdk();
                    break;
                default:
                    break;
            }

            // Only these three codes replace the stored session with one flagged invalid, which
            // drops the previous token.
            if (code == 14019 ||
                    code == 99098 ||
                    code == 11004) {
                e.setErrorType(JalvibexException.ErrorType.InvalidAppToken);
                core.getStorage().setSessionResponse(new CreateSessionResponse().withIsInvalid(true));
            }
        }
        return e;
    }

    /**
     * Static and public, so it can be called without a task instance. It logs the stored SDK
     * version and records the error code in storage.
     */
    public static void handleUnsupportedSdk() {
        JalvibexCore core = JalvibexCore.getInstance();
        String sdkVersion = core.getStorage().getSdkVersion();
        LogWrapper.logError(TAG, "Got UNSUPPORTED_SDK_TOKEN_CODE for the version " + sdkVersion, true);
        Log.w(Jalvibex.TAG, MessageFormat.format("Jalvibex version {0} is too old. Please, update Jalvibex to a newer version.", sdkVersion));
        // Stores the same code that buildError matches for an unsupported SDK version.
        core.getStorage().setErrorCode(99098);
    }
}
