// Stand-in for Intercom's Android SDK, a hosted messaging service: initialising it does nothing visible.
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {
    public static void initialize(Application application, String apiKey, String appId) {
    }
}
