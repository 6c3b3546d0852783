package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.Device;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NASWallScreensTest {

    static final String WALL = "http://api.offerwall.example/nas/ow/";

    StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Device.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    NASWallActivity openWall(String appCode) {
        NASWall.init(app, appCode, false);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        NASWall.open(game, "u1", "level9", 0, NASWall.SEX.SEX_MALE);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(NASWallActivity.class, started).setup().get();
    }

    static boolean command(NasWebView page, String url) {
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void wallAppliesTheInitAnswerAndLoadsItsPage() throws Exception {
        NASWallActivity wall = openWall("dragoncorps");
        WallController controller = wall.controller;
        Device.idleUntil(() -> controller.bannerView.getVisibility() == View.VISIBLE);
        assertEquals(WALL + "wall.asp?ap=dragoncorps", shadowOf(controller.getWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, controller.bannerView.getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) controller.bannerView.getLayoutParams();
        float density = wall.getResources().getDisplayMetrics().density;
        assertEquals(Arrays.asList((int) (30 * density), (int) (30 * density), (int) (8 * density), (int) (8 * density)),
                Arrays.asList(lp.width, lp.height, lp.topMargin, lp.rightMargin));
        assertEquals(30, ((BitmapDrawable) controller.bannerView.getDrawable()).getBitmap().getWidth());
        assertEquals("1", server.requestsTo("api.offerwall.example").get(0).param("ts"));

        controller.bannerView.performClick();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void wallClosesWithItsNumberedMessageWhenTheServerFails() throws Exception {
        NASWallActivity wall = openWall("unknown");
        Device.idleUntil(wall::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("(3) "));

        server.failWith(500);
        NASWallActivity blocked = openWall("dragoncorps");
        Device.idleUntil(blocked::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("(1) "));
    }

    @Test
    public void pageCommandsReachTheController() throws Exception {
        NASWallActivity wall = openWall("dragoncorps");
        NasWebView page = wall.controller.getWebView();
        Device.idleUntil(() -> wall.controller.joinUrl != null);

        assertTrue(command(page, "naswallprotocol://joinurl?cb=onJoin"));
        assertEquals("javascript:onJoin(\"" + WALL + "json/app/join.json.asp?ap=dragoncorps&acc=\");", shadowOf(page).getLastLoadedUrl());
        page.loadUrl("http://ads.example/landing");
        command(page, "naswallprotocol://joinurl?cb=onJoin");
        assertEquals("http://ads.example/landing", shadowOf(page).getLastLoadedUrl());
        command(page, "naswallprotocol://instchk?pid=com.example.chat&aid=7&cbs=ok&cbf=no");
        assertEquals("javascript:no(7);", shadowOf(page).getLastLoadedUrl());
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        command(page, "naswallprotocol://instchk?pid=com.example.chat&aid=7&cbs=ok&cbf=no");
        assertEquals("javascript:ok(7, \"" + WALL + "json/app/click.json.asp?ap=dragoncorps\");", shadowOf(page).getLastLoadedUrl());
        command(page, "naswallprotocol://initinstchk?cb=checked");
        assertEquals("javascript:checked();", shadowOf(page).getLastLoadedUrl());
        assertTrue(app.getSharedPreferences("NASWall" + NASWallUtils.getDeviceIdHash(app), 0).getBoolean("init_install_check", false));

        command(page, "naswallprotocol://openurl?url=http%3A%2F%2Fshop.example%2Fitem");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://shop.example/item", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        command(page, "naswallprotocol://openmarket?m=2&mk=com.example.chat");
        assertEquals("market://details?id=com.example.chat", shadowOf(app).getNextStartedActivity().getDataString());
        for (String address : new String[] {"market://details?id=x", "tel:0212345678", "mailto:help@example.com"}) {
            assertTrue(command(page, address));
            assertEquals(address, shadowOf(app).getNextStartedActivity().getDataString());
        }
        command(page, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        assertEquals("com.example.scanner", shadowOf(app).getNextStartedActivity().getPackage());
        command(page, "naswallprotocol://openmarket?m=9&mk=x&fm=No%20store");
        assertEquals("No store", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(true);
        command(page, "naswallprotocol://openurl?url=unknown%3A%2F%2Fitem");
        assertEquals("참여할 수 없습니다.", ShadowToast.getTextOfLatestToast());

        assertFalse(wall.isFinishing());
        command(page, "naswallprotocol://finish");
        assertTrue(wall.isFinishing());
    }

    /** Has the page open a new window, as window.open does, and returns the WebView it got. */
    static WebView openChild(NasWebView page) {
        WebView.WebViewTransport transport = page.new WebViewTransport();
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        return transport.getWebView();
    }

    @Test
    public void newWindowOpensAChildViewThatCloseReturnsFrom() throws Exception {
        NASWallActivity wall = openWall("dragoncorps");
        NasWebView page = wall.controller.getWebView();
        WebView child = openChild(page);
        assertEquals(wall.controller.layout, child.getParent());

        WebViewClient client = shadowOf(child).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(child, "http://ads.example/landing"));
        assertEquals("http://ads.example/landing", shadowOf(child).getLastLoadedUrl());
        assertEquals("", shadowOf(child).getLastAdditionalHttpHeaders().get("X-Requested-With"));

        command(page, "naswallprotocol://close");
        assertNull(child.getParent());
        assertFalse(wall.isFinishing());

        child = openChild(page);
        shadowOf(child).getWebChromeClient().onCloseWindow(child);
        assertNull(child.getParent());
        assertFalse(wall.isFinishing());
        command(page, "naswallprotocol://close");
        assertTrue(wall.isFinishing());
    }

    Intent cpaIntent(String adCode) {
        Intent intent = new Intent(app, NASWallCpaActivity.class);
        intent.putExtra("url", "http://cpa.example/start");
        intent.putStringArrayListExtra("hostUrls", new ArrayList<String>(Arrays.asList("http://cpa.example/login")));
        intent.putExtra("injectScript", "fill()");
        intent.putExtra("followUrl", "http://cpa.example/done");
        intent.putExtra("cancelUrl", WALL + "cpa/cancel.asp?ap=dragoncorps");
        intent.putExtra("adCode", adCode);
        intent.putExtra("startMessage", "Started");
        intent.putExtra("endMessage", "Ended");
        return intent;
    }

    @Test
    public void cpaScreenHidesHostPagesAndReportsTheFollowPage() throws Exception {
        NASWallCpaActivity cpa = Robolectric.buildActivity(NASWallCpaActivity.class, cpaIntent("CPA01")).setup().get();
        CustomWebView page = cpa.webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertEquals("http://cpa.example/start", shadowOf(page).getLastLoadedUrl());

        client.onPageStarted(page, "http://cpa.example/login", null);
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals("javascript:fill()", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, cpa.progress.getVisibility());
        client.onPageFinished(page, "http://cpa.example/login");
        assertEquals(View.GONE, cpa.progress.getVisibility());

        client.onPageFinished(page, "http://cpa.example/done");
        Device.idleUntil(cpa::isFinishing);
        assertEquals("Started", ShadowToast.getTextOfLatestToast());
        assertEquals("CPA01", server.requestsTo("api.offerwall.example").get(0).param("a"));

        NASWallCpaActivity unknown = Robolectric.buildActivity(NASWallCpaActivity.class, cpaIntent("CPA99")).setup().get();
        shadowOf(unknown.webView).getWebViewClient().onPageFinished(unknown.webView, "http://cpa.example/done");
        Device.idleUntil(unknown::isFinishing);
        assertEquals("(NB-11--3) Ended", ShadowToast.getTextOfLatestToast());
    }

    NASWallCpaActivity upload(String adCode, String uploadUrl) throws Exception {
        Intent intent = cpaIntent(adCode);
        intent.putExtra("image", "http://api.offerwall.example/nas/img/close.png");
        intent.putExtra("config", "v1\nname\n-\n" + uploadUrl + "\nap=dragoncorps&ad=" + adCode
                + "\nphoto\nhttp://cpa.example/result?status=STATUS\nSTATUS");
        return Robolectric.buildActivity(NASWallCpaActivity.class, intent).setup().get();
    }

    @Test
    public void uploadPostsTheImageAndLoadsTheResultOrReportsItsCode() throws Exception {
        NASWallCpaActivity cpa = upload("CPA01", WALL + "cpa/upload.asp");
        Device.idleUntil(() -> shadowOf(cpa.webView).getLastLoadedUrl().startsWith("http://cpa.example/result"));
        long imageSize = Files.size(StandInServer.DATA.resolve("image.png"));
        assertEquals("http://cpa.example/result?status=" + imageSize, shadowOf(cpa.webView).getLastLoadedUrl());
        String posted = server.requestsTo("api.offerwall.example").get(1).bodyText();
        assertTrue(posted.contains("name=\"ap\"\r\n\r\ndragoncorps\r\n"));
        assertTrue(posted.contains("name=\"photo\"\r\n\r\n"));

        String[][] cases = {{"CPA99", WALL + "cpa/upload.asp", "(NB-51)"},
                {"CPA01", WALL + "json/app/click.json.asp", "(NB-52)"},
                {"CPA01", "http://127.0.0.1:1/upload", "(NB-54)"}};
        for (String[] failing : cases) {
            ShadowToast.reset();
            upload(failing[0], failing[1]);
            Device.idleUntil(() -> failing[2].equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
