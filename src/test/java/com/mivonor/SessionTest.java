/*
 * Tests how the session start goes for a known token, an unknown token, an app switched off on the
 * server, a stored session, and no server at all. storedSession reads the session response the
 * core keeps in storage, which is null when none was stored. assertKilled checks that after a
 * refused start the SDK stays inactive even once the server would accept the app again.
 */
package com.mivonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableMap;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.JalvibexException.ErrorType;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.task.session.CreateSessionTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SessionTest extends JsSide {
    private static CreateSessionResponse storedSession() {
        return JalvibexCore.getInstance().getStorage().getSessionResponse();
    }

    // Though the server takes the app again, a relaunch asks it for nothing and an upload sends nothing.
    private void assertKilled() throws Exception {
        // Restoring the app and clearing switchedOff remove the server's reasons for refusing, so
        // an empty server can only come from the SDK holding back.
        server.apps.put(APP_TOKEN, "android");
        server.switchedOff.clear();
        jalvibex.relaunch(null);
        jalvibex.upload(WritableMap.of("summary", "after the kill"));
        settle();
        assertTrue(server.sessions.isEmpty() && server.reports.isEmpty());
    }

    @Test
    public void appStartsWithTheModuleAndStoresSessionAndLifecycleEventsReachJs() throws Exception {
        startApp();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertEquals(WritableMap.of("version", "1.0", "build", "1"), call(jalvibex::getVersions));
        // The server keys its sessions by access token, so its one key must equal the token the
        // app stored.
        assertEquals(server.sessions.keySet().iterator().next(), storedSession().result.access_token);
        assertEquals("{\"ShakeToReport\":false}", call(jalvibex::getLaunchOptions));

        // This first stop comes before lifecycleHandler is set, so it never reaches JS; only the
        // later start (code 0) and stop (code 2) do.
        jalvibex.stop();
        settle();
        jalvibex.setFlag("lifecycleHandler", true);
        jalvibex.relaunch(WritableMap.of("ShakeToReport", true));
        settle();
        jalvibex.stop();
        settle();
        assertEquals("[[bgsLifecycleEvent, 0], [bgsLifecycleEvent, 2]]", events().stream().map(java.util.Arrays::toString).toList().toString());
        // The options passed to relaunch are what getLaunchOptions reports afterwards.
        assertEquals("{\"ShakeToReport\":true}", call(jalvibex::getLaunchOptions));
    }

    @Test
    public void unknownTokenStoresInvalidSessionAndKillsSdk() throws Exception {
        // With no apps registered, APP_TOKEN is unknown to the server.
        server.apps.clear();
        startApp();
        assertEquals(ErrorType.InvalidAppToken, JalvibexCore.getInstance().getSessionError());
        assertTrue(storedSession().isInvalid);
        assertKilled();
    }

    @Test
    public void switchedOffAppKillsSdkWithoutInvalidSession() throws Exception {
        server.switchedOff.add(APP_TOKEN);
        // The switched-off app is answered with HTTP 403; unlike the unknown-token case, no
        // session is stored.
        server.errorStatus = 403;
        startApp();
        assertNull(storedSession());
        assertKilled();
    }

    @Test
    public void storedSessionIsReusedUnlessForced() throws Exception {
        startApp();
        String first = storedSession().result.access_token;
        jalvibex.relaunch(null);
        settle();
        assertEquals(first, storedSession().result.access_token);

        // Built with true, this task asks for a new session even though one is stored, so the
        // server then holds two.
        new CreateSessionTask(APP_TOKEN, true).execute();
        settle();
        assertEquals(2, server.sessions.size());
        assertNotEquals(first, storedSession().result.access_token);
    }

    @Test
    public void noServerIsNetworkUnavailableAndNotLoggedAsFailure() throws Exception {
        // Starting and then stopping the server yields an address that nothing listens on.
        String address = server.start();
        server.stop();
        startApp(address);
        assertEquals(ErrorType.NetworkUnavailable, JalvibexCore.getInstance().getSessionError());
        assertNull(storedSession());
        // Failing to reach the server is not logged as a task failure.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("CreateSessionTask failed")));
    }
}
