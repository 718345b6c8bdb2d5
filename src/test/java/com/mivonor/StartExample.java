package com.mivonor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.react.bridge.WritableMap;
import com.jalvibex.library.JalvibexCore;

import org.junit.Test;

/**
 * The README's start: the app starts against the server stand-in, then JS calls the "Jalvibex" module. It prints
 * what came back, what JS received and what the server holds; it asserts nothing and is not part of the test run.
 */
public class StartExample extends JsSide {
    @Test
    public void start() throws Exception {
        startApp();
        System.out.println("session of the app's launch: " + JalvibexCore.getInstance().getStorage().getSessionResponse().result.access_token);
        System.out.println("getVersions: " + call(jalvibex::getVersions) + ", getLaunchOptions: " + call(jalvibex::getLaunchOptions));

        jalvibex.log(WritableMap.of("message", "Home screen shown", "level", 3));
        jalvibex.upload(WritableMap.of("summary", "Save does nothing", "severity", 3));
        shadowOf(Looper.getMainLooper()).idle();
        jalvibex.setAttachments("{\"attachments\":[{\"data\":\"hello\",\"filename\":\"hello.txt\",\"name\":\"note\"}]}");
        settle();
        server.reports.get(0).remove("screenshot");
        System.out.println("server holds the report (its screenshot left out): " + server.reports.get(0));

        jalvibex.setFlag("feedbackHandler", true);
        ViewGroup screen = openFeedback();
        ((EditText) screen.getChildAt(1)).setText("Love the app");
        screen.getChildAt(2).performClick();
        settle();
        server.addReply(APP_TOKEN, "Thank you, Carol!");
        jalvibex.relaunch(null);
        settle();
        System.out.println("server holds the conversation: " + server.conversations.get(APP_TOKEN));
        for (Object[] event : events()) {
            System.out.println("JS received " + event[0] + ": " + event[1]);
        }
    }
}
