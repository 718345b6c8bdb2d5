/*
 * Each getter reads from SharedPreferences again and each setter writes back straight away. The
 * pending reports are one JSON array string under "pending". They are written with commit rather
 * than apply, so a report stored from the crash handler is already on disk when the process ends.
 */
package com.jalvibex.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;

/**
 * What the SDK keeps across restarts, in the app's SharedPreferences: the session, the SDK's version, the last error
 * code, the reports not sent yet and the last feedback reply seen.
 */
public class JalvibexStorage {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    JalvibexStorage(Context context) {
        preferences = context.getSharedPreferences("jalvibex", Context.MODE_PRIVATE);
    }

    public CreateSessionResponse getSessionResponse() {
        // Gives null when no session has been stored.
        return gson.fromJson(preferences.getString("session", null), CreateSessionResponse.class);
    }

    public void setSessionResponse(CreateSessionResponse response) {
        preferences.edit().putString("session", gson.toJson(response)).apply();
    }

    public String getSdkVersion() {
        return preferences.getString("sdk_version", null);
    }

    void setSdkVersion(String version) {
        preferences.edit().putString("sdk_version", version).apply();
    }

    public void setErrorCode(int code) {
        preferences.edit().putInt("error_code", code).apply();
    }

    int getFeedbackSeen() {
        // Starts at 0, so any support reply with a positive id counts as new.
        return preferences.getInt("feedback_seen", 0);
    }

    void setFeedbackSeen(int messageId) {
        preferences.edit().putInt("feedback_seen", messageId).apply();
    }

    /**
     * Synchronized with takePendingReports, so a report added from another thread can't land
     * between a take's read and its removal and then be lost.
     */
    synchronized void addPendingReport(JsonObject report) {
        JsonArray reports = pendingReports();
        reports.add(report);
        preferences.edit().putString("pending", reports.toString()).commit();
    }

    synchronized JsonArray takePendingReports() {
        JsonArray reports = pendingReports();
        preferences.edit().remove("pending").commit();
        return reports;
    }

    private JsonArray pendingReports() {
        return gson.fromJson(preferences.getString("pending", "[]"), JsonArray.class);
    }
}
