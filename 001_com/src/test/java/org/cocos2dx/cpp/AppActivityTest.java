package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pridalio.android.analytics.queue.RequestQueueManager;
import com.veldevik.games.sdk.DialogVeldevikNotic;
import com.veldevik.games.sdk.Veldevik;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Device;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startOpensTheSessionAndShowsTheGateNotice() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();

        assertNotNull(Veldevik.getCurrentSession());
        assertNotNull(RequestQueueManager.getInstance());
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogVeldevikNotic);
        WebView page = Device.firstView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertEquals("http://gate.sdk-host.example/page/notice.html", shadowOf(page).getLastLoadedUrl());
    }
}
