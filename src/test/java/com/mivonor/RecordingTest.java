/*
 * Tests what an uploaded report carries and what is kept out of it. Most reports go through the
 * same steps: upload or an SDK path starts the report, the SDK asks JS for attachments on the main
 * thread, answer supplies them and waits, and the newest report the server stored is read back as
 * JSON. Assertions look for JSON fragments as substrings, so for fragments that span several
 * fields, the order of fields in the report matters.
 */
package com.mivonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;
import com.jalvibex.JalvibexNativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import okhttp3.Request;

public class RecordingTest extends JsSide {
    @Before
    public void start() throws Exception {
        startApp();
    }

    // JS answers the SDK's request for attachments; then the report reaches the server.
    private JsonObject answer(String attachments) throws Exception {
        // Idling first runs the main-thread step in which the SDK asks JS for attachments, so
        // setAttachments comes after that request.
        shadowOf(Looper.getMainLooper()).idle();
        jalvibex.setAttachments(attachments);
        settle();
        // Returns the newest report. If nothing new arrived, it returns an older one, and on an
        // empty list get(-1) throws.
        return server.reports.get(server.reports.size() - 1);
    }

    private JsonObject upload(String attachments) throws Exception {
        // Severity 4 appears in the report as "Critical", and in the JS event as 4 with type
        // "Bug".
        jalvibex.upload(WritableMap.of("summary", "It broke", "severity", 4));
        return answer(attachments);
    }

    @Test
    public void reportCarriesWhatWasRecordedAndTheAttachments() throws Exception {
        jalvibex.log(WritableMap.of("message", "loaded", "level", 2));
        // This log has an empty message; the single "message" count below shows it is left out of
        // the report.
        jalvibex.log(WritableMap.of("message", "", "level", 1));
        jalvibex.event(WritableMap.of("name", "opened", "params", WritableMap.of("screen", "home")));
        jalvibex.trace(WritableMap.of("name", "load_ms", "value", 120));
        jalvibex.setEmail(WritableMap.of("email", "me@example.com"));
        jalvibex.setAttribute(WritableMap.of("name", "plan", "value", "pro"));
        // The attribute is set and then cleared, so only plan remains in attributes.
        jalvibex.setAttribute(WritableMap.of("name", "gone", "value", true));
        jalvibex.clearAttribute(WritableMap.of("name", "gone"));
        // The header value 5 is a JSON number here and appears in the report as the string "5".
        jalvibex.logNetworkEvent("{\"id\":\"js-1\",\"headers\":{\"n\":5}}");
        Request request = new Request.Builder().url(System.getProperty("jalvibex.endpoint") + "api/v1/feedback").build();
        // A real request through the SDK's HTTP client, sent without an access token. The report
        // records it with status 200, a body starting {"ok":false and the feedback URL.
        JalvibexNativeBridge.getDefaultHttpFactory().createNewNetworkModuleClient().newCall(request).execute().close();
        File file = File.createTempFile("attachment", ".txt");
        Files.write(file.toPath(), "from a file".getBytes());

        // Three attachments: a real temporary file, a path with no file behind it, and inline
        // data. The count below shows that only two of them yield content.
        String report = upload("{\"attachments\":[{\"fullpath\":\"" + file + "\",\"name\":\"file\"},{\"fullpath\":\"/no/file\"},"
                + "{\"data\":\"inline\",\"filename\":\"b.txt\"}]}").toString();

        assertEquals(WritableMap.of("severity", 4, "type", "Bug"), ((ReadableMap) events().get(0)[1]).getMap("report"));
        // Level 2 appears as "Warning". Base64 flag 2 is NO_WRAP, so the expected text has no line
        // breaks.
        for (String part : new String[]{"\"type\":\"Bug\"", "\"severity\":\"Critical\"", "\"message\":\"loaded\",\"level\":\"Warning\"",
                "\"params\":{\"screen\":\"home\"}", "\"value\":120", "\"email\":\"me@example.com\"", "\"attributes\":{\"plan\":\"pro\"}",
                "\"headers\":{\"n\":\"5\"}", "\"status\":200", "\"body\":\"{\\\"ok\\\":false", "api/v1/feedback\"", "{\"name\":\"file\"",
                Base64.encodeToString("from a file".getBytes(), 2), "\"fileName\":\"b.txt\"", Base64.encodeToString("inline".getBytes(), 2)}) {
            assertTrue(part, report.contains(part));
        }
        // split counts occurrences: one "message" key cuts the report into two pieces, hence the
        // minus one.
        assertEquals(1, report.split("\"message\"").length - 1);
        assertEquals(2, report.split("\"content\"").length - 1);
        jalvibex.clearEmail();
        // After clearEmail, the getter resolves null.
        assertEquals(null, call(jalvibex::getEmail));
    }

    @Test
    public void secureAreasAreBlackedOutAndPausedCaptureIsAbsent() throws Exception {
        jalvibex.addSecureRect(10, 20, 100, 50);
        jalvibex.addSecureRect(0, 0, 5, 5);
        jalvibex.removeSecureRect(0, 0, 5, 5);
        // Removing with the same four values drops that rect, and the one left prints as a nested
        // int array.
        assertEquals("[[10, 20, 100, 50]]", call(jalvibex::getAllSecureRects).toString());
        View secret = new View(activity);
        secret.setId(42);
        activity.addContentView(secret, new ViewGroup.LayoutParams(40, 40));
        shadowOf(Looper.getMainLooper()).idle();
        // The idle above lays the view out first, so it has a window position for the pixel check
        // to use.
        jalvibex.toggleProtected(42, true);
        int[] at = new int[2];
        secret.getLocationInWindow(at);

        byte[] png = Base64.decode(upload("{}").get("screenshot").getAsString(), 0);
        BufferedImage capture = ImageIO.read(new ByteArrayInputStream(png));
        // Opaque black marks blacked-out areas. (15, 25) lies inside the rect that starts at (10,
        // 20), and at + 20 is the middle of the 40 by 40 view.
        assertEquals(0xFF000000, capture.getRGB(15, 25));
        assertEquals(0xFF000000, capture.getRGB(at[0] + 20, at[1] + 20));
        // A point outside both areas keeps its content, so the capture is not simply black
        // everywhere.
        assertNotEquals(0xFF000000, capture.getRGB(200, 300));
        jalvibex.pause();
        // While capture is paused, the report has no screenshot key at all, not an empty one.
        assertFalse(upload("{}").has("screenshot"));
    }

    @Test
    public void dialogSendsWhatTheUserLeftWhileCancelAndEmptySummarySendNothing() throws Exception {
        // Severity 1 appears as "VeryLow". Child 0 of the form is the summary field and child 1 is
        // the description.
        jalvibex.showReportDialog(WritableMap.of("summary", "Prefilled", "severity", 1));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        assertEquals("Prefilled", ((EditText) form.getChildAt(0)).getText().toString());
        ((EditText) form.getChildAt(1)).setText("Typed");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(answer("{}").toString().contains("\"severity\":\"VeryLow\",\"summary\":\"Prefilled\",\"description\":\"Typed\""));

        jalvibex.showReportDialog(WritableMap.of("summary", "Not sent"));
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button cancels. With the empty-summary upload after it, the server must
        // still hold only the first report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        jalvibex.upload(WritableMap.of("summary", ""));
        settle();
        assertEquals(1, server.reports.size());
    }

    @Test
    public void exceptionsAreSentAsErrorAndCrashReports() throws Throwable {
        // true marks the exception as handled: it is sent as an Error of severity High, and the
        // test answers the attachment request for it.
        jalvibex.logException("Handled in JS", true, new Promise());
        answer("{}");
        jalvibex.logException("Unhandled in JS", false, new Promise());
        // testCrash makes the main thread throw, and Robolectric rethrows the exception from
        // idleFor. If nothing is thrown, fail() raises an AssertionError, which the
        // RuntimeException catch lets through.
        jalvibex.testCrash();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            fail();
        } catch (RuntimeException crash) {
            // What Android does with an exception that leaves the main thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crash);
        }
        settle();

        // Reports arrive in call order: the handled error, the unhandled JS exception, then the
        // Java crash. Each is checked by its type, severity and the start of its summary.
        assertEquals(3, server.reports.size());
        String[] expected = {"Error\",\"severity\":\"High\",\"summary\":\"com.jalvibex.JalvibexNativeBridge$ReactNativeWebException: Handled",
                "Crash\",\"severity\":\"Critical\",\"summary\":\"com.jalvibex.JalvibexNativeBridge$ReactNativeWebException: Unhandled",
                "Crash\",\"severity\":\"Critical\",\"summary\":\"java.lang.RuntimeException: Test crash"};
        for (int i = 0; i < 3; i++) {
            assertTrue(expected[i], server.reports.get(i).toString().contains(expected[i]));
        }
        // The handled report carries the Java stack of the bridge call that made it.
        assertTrue(server.reports.get(0).toString().contains("at com.jalvibex.JalvibexNativeBridge.logException"));
    }

    @Test
    public void filterFlagsRouteLogsAndNetworkEventsToJsInsteadOfTheRecord() throws Exception {
        // With both filter flags set, the log and the network event go to JS as events instead of
        // into the record.
        jalvibex.setFlag("logFilter", true);
        jalvibex.setFlag("netFilter", true);
        jalvibex.log(WritableMap.of("message", "to JS", "level", 5));
        jalvibex.logNetworkEvent("{\"id\":\"js-2\",\"body\":\"hi\"}");

        // All four record lists come out empty; events and traces are empty because none were
        // made.
        assertTrue(upload("{}").toString().contains("\"logs\":[],\"events\":[],\"traces\":[],\"network\":[]"));
        assertEquals("bgsLogFilterEvent", events().get(0)[0]);
        // The log reaches JS with its message under the key text, not message.
        assertEquals(WritableMap.of("text", "to JS", "level", 5), events().get(0)[1]);
        assertEquals("bgsNetFilterEvent", events().get(1)[0]);
        assertEquals("hi", ((ReadableMap) events().get(1)[1]).getString("body"));
    }
}
