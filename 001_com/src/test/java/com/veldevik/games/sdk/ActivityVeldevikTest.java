package com.veldevik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import standin.Device;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityVeldevikTest {

    StandInServer server;
    Veldevik session;
    ActivityVeldevik screen;
    WebView page;
    final List<String> calls = new ArrayList<String>();

    final VeldevikCallback callback = new VeldevikCallback() {
        public void onSuccess(String authCode) { calls.add("success " + authCode); }
        public void onSuccessGuest() { calls.add("guest"); }
        public void onFailure(String message) { calls.add("failure " + message); }
        public void onCancel() { calls.add("cancel"); }
    };

    @Before
    public void setUp() throws Exception {
        server = Device.start(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] ready = {false};
        // The callback fires once the gate has answered. Setup waits for it before taking the
        // session.
        Veldevik.initializeSession(game, "dragoncorps", Veldevik.Market.GOOGLE, Locale.ENGLISH, () -> ready[0] = true);
        Device.idleUntil(() -> ready[0]);
        session = Veldevik.getCurrentSession();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both entries must start ActivityVeldevik. It is then built from that intent, and its first
     * WebView becomes the page.
     */
    void open(boolean signup) {
        if (signup) {
            session.openSignup(callback);
        } else {
            session.openSignin(callback);
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityVeldevik.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(ActivityVeldevik.class, started).setup().get();
        page = Device.firstView(screen.findViewById(android.R.id.content), WebView.class);
    }

    void pageSays(String message) {
        // Feeds a console line to the chrome client, the channel the result page answers through.
        shadowOf(page).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void signinOpensTheAuthPageAndResultPageAnswersByRs() {
        open(false);
        // Signin loads auth url + "login" + auth params. Signup loads "policy" instead.
        assertEquals(session.getAuthUrl() + "login" + session.getAuthParams(), shadowOf(page).getLastLoadedUrl());
        // When result.php finishes loading, the activity injects a script that logs the result
        // behind the HIGHBROWRESULT prefix.
        shadowOf(page).getWebViewClient().onPageFinished(page, session.getAuthUrl() + "result.php");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:console.log('HIGHBROWRESULT'"));
        // rs 0 is success. The callback receives the whole JSON after the prefix, not just the
        // code, and the screen finishes.
        pageSays("HIGHBROWRESULT{\"rs\":0,\"code\":\"c0de\"}");
        assertEquals("success {\"rs\":0,\"code\":\"c0de\"}", calls.get(0));
        assertTrue(screen.isFinishing());

        open(true);
        assertEquals(session.getAuthUrl() + "policy" + session.getAuthParams(), shadowOf(page).getLastLoadedUrl());
        // rs 1 reports a guest. Truncated JSON and an unknown rs both fail with the same message,
        // as calls 2 and 3 show.
        pageSays("HIGHBROWRESULT{\"rs\":1}");
        open(false);
        pageSays("HIGHBROWRESULT{\"rs\":");
        open(false);
        pageSays("HIGHBROWRESULT{\"rs\":5}");
        assertEquals("guest", calls.get(1));
        assertEquals("failure the authentication code request JSON error results.", calls.get(2));
        assertEquals("failure the authentication code request JSON error results.", calls.get(3));
    }

    @Test
    public void closeButtonCancelsAndLoadErrorFails() {
        open(false);
        ViewGroup layout = (ViewGroup) page.getParent();
        // The close button is the last child added over the page.
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        assertEquals("cancel", calls.get(0));
        assertTrue(screen.isFinishing());

        open(false);
        // A load error fails with the error's description and finishes the screen.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", session.getAuthUrl());
        assertEquals("failure net::ERR_NAME_NOT_RESOLVED", calls.get(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void googleBridgeSignsInTheDeviceAccount() throws Exception {
        open(false);
        ActivityVeldevik.VeldevikGoogleBridge bridge = (ActivityVeldevik.VeldevikGoogleBridge) shadowOf(page).getJavascriptInterface("veldevik");
        // With no Google account on the device, this reloads the login page and hides the progress
        // bar.
        bridge.loginGoogle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(session.getAuthUrl() + "login" + session.getAuthParams(), shadowOf(page).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, ((VeldevikWebView) page).progress.getVisibility());

        shadowOf(AccountManager.get(screen)).addAccount(new Account("player@example.com", "com.google"));
        bridge.loginGoogle();
        shadowOf(Looper.getMainLooper()).idle();
        // The id is the name-based UUID of the account name's bytes. It is passed with the name to
        // resultGoogle.
        String id = UUID.nameUUIDFromBytes("player@example.com".getBytes()).toString();
        assertEquals("javascript:resultGoogle('" + id + "', 'player@example.com')", shadowOf(page).getLastLoadedUrl());

        page.loadUrl("about:blank");
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        Throwable[] thrown = {null};
        // Called off the main thread, the bridge must not throw. Its result reaches the page only
        // after the main looper runs.
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge.loginGoogle();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertEquals("javascript:resultGoogle('" + id + "', 'player@example.com')", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, ((VeldevikWebView) page).progress.getVisibility());
    }

    @Test
    public void cancelledResolutionIsOfferedAgainOnTheNextFailure() {
        open(false);
        ConnectionResult result = new ConnectionResult(PendingIntent.getActivity(screen, 0, new Intent("com.example.PICK_ACCOUNT"), PendingIntent.FLAG_IMMUTABLE));
        ProgressBar progress = ((VeldevikWebView) page).progress;
        screen.onConnectionFailed(result);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A cancelled result for request code 9000 must not stop the next failure from being
        // offered again. The progress bar stays shown both times.
        screen.onActivityResult(9000, Activity.RESULT_CANCELED, null);
        screen.onConnectionFailed(result);
        assertEquals(View.VISIBLE, progress.getVisibility());
    }
}
