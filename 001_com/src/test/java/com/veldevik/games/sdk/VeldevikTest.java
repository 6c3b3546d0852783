package com.veldevik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import standin.Device;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VeldevikTest {

    /**
     * Base of the pages named in the gate's answer.
     */
    static final String PAGES = "http://gate.sdk-host.example/page/";

    StandInServer server;
    Activity activity;
    /**
     * Counts callback calls across one test.
     */
    int results = 0;

    @Before
    public void setUp() throws Exception {
        server = Device.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Veldevik startSession() throws Exception {
        // The first callback sets results to 1, so the wait ends once the gate has answered.
        Veldevik.initializeSession(activity, "dragoncorps", Veldevik.Market.GOOGLE, Locale.KOREAN, () -> results++);
        Device.idleUntil(() -> results == 1);
        return Veldevik.getCurrentSession();
    }

    static String pageOf(Dialog dialog) {
        return shadowOf(Device.firstView(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Idles the main looper first, so posted shows and dismisses take effect. Then returns the
     * dialogs of that type still showing, in the order they were shown.
     */
    static List<Dialog> showing(Class<? extends Dialog> type) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> found = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found.add(dialog);
            }
        }
        return found;
    }

    @Test
    public void gateAnswerReachesTheSessionAndNoticeChainsIntoPromos() throws Exception {
        Veldevik.initializeSession(activity, "dragoncorps", Veldevik.Market.GOOGLE, Locale.KOREAN,
                () -> Veldevik.getCurrentSession().openNotic("88120", () -> results++));
        Device.idleUntil(() -> !showing(DialogVeldevikNotic.class).isEmpty());
        Veldevik session = Veldevik.getCurrentSession();
        StandInServer.Request asked = server.requestsTo("gate.sdk-host.example").get(0);
        // The gate request carries the game type, the market in lower case, and the language from
        // the locale: KOREAN gives "ko".
        assertEquals("dragoncorps", asked.param("gameType"));
        assertEquals("google", asked.param("marketType"));
        assertEquals("ko", asked.param("la"));

        Dialog notice = showing(DialogVeldevikNotic.class).get(0);
        assertEquals(PAGES + "notice.html", pageOf(notice));

        // Closing the notice shows the full promos, one dialog per page, two here.
        notice.findViewById(R.id.veldevik_today_close).performClick();
        List<Dialog> promos = showing(DialogVeldevikPromoFull.class);
        assertEquals(2, promos.size());
        assertEquals(PAGES + "promo1.html", pageOf(promos.get(0)));
        assertEquals(PAGES + "promo2.html", pageOf(promos.get(1)));
        promos.get(0).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The notice's callback runs only after the last promo is dismissed.
        assertEquals(0, results);
        promos.get(1).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results);

        session.openPromoSmall();
        assertEquals(PAGES + "intro.html", pageOf(showing(DialogVeldevikPromoSmall.class).get(0)));
        session.closePromoSmall();
        assertTrue(showing(DialogVeldevikPromoSmall.class).isEmpty());

        boolean[] finished = {false};
        session.openFinish(() -> finished[0] = true);
        Dialog finish = showing(DialogVeldevikFinish.class).get(0);
        assertEquals(PAGES + "exit.html", pageOf(finish));
        // Confirm runs the callback and dismisses the dialog.
        finish.findViewById(R.id.veldevik_review_confirm).performClick();
        assertTrue(finished[0]);
        assertFalse(finish.isShowing());
    }

    @Test
    public void failedGateStillAnswersAndLeavesNothingToShow() throws Exception {
        server.failWith(500);
        Veldevik session = startSession();

        // With no gate data, the callback runs at once and no notice or small promo appears.
        session.openNotic("7", () -> results++);
        assertEquals(2, results);
        assertTrue(showing(DialogVeldevikNotic.class).isEmpty());
        session.openPromoSmall();
        assertTrue(showing(DialogVeldevikPromoSmall.class).isEmpty());

        boolean[] finished = {false};
        session.openFinish(() -> finished[0] = true);
        Dialog finish = showing(DialogVeldevikFinish.class).get(0);
        // The finish dialog then has no exit promo view. Cancel dismisses it without running the
        // callback.
        assertNull(finish.findViewById(R.id.veldevik_exit_promo));
        finish.findViewById(R.id.veldevik_review_cancel).performClick();
        assertFalse(finished[0]);
        assertFalse(finish.isShowing());
    }

    @Test
    public void partialGateAnswerKeepsItsNoticeWhoseLinksNeedNoApp() throws Exception {
        // For this game type the gate answers with a notice only.
        Veldevik.initializeSession(activity, "noticeonly", Veldevik.Market.GOOGLE, Locale.KOREAN, () -> results++);
        Device.idleUntil(() -> results == 1);
        Veldevik.getCurrentSession().openNotic("7", null);
        Dialog notice = showing(DialogVeldevikNotic.class).get(0);
        assertEquals(PAGES + "notice.html", pageOf(notice));

        WebView page = Device.firstView(notice.getWindow().getDecorView(), WebView.class);
        // With activity checking on, a link no app can open must still be handled, returning true,
        // without throwing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "unknown://item"));
    }

    @Test
    public void tickedTodayHidesTheNoticeUntilSignoutUnlessAllToday() throws Exception {
        Veldevik session = startSession();
        session.openNotic("7", null);
        Dialog notice = showing(DialogVeldevikNotic.class).get(0);
        ImageView check = (ImageView) notice.findViewById(R.id.veldevik_today_check_image);
        notice.findViewById(R.id.veldevik_today_check).performClick();
        assertEquals(R.drawable.veldevik_check_on, shadowOf(check.getDrawable()).getCreatedFromResId());
        // Each click toggles the tick. The third click leaves it on before the notice closes.
        notice.findViewById(R.id.veldevik_today_check).performClick();
        assertEquals(R.drawable.veldevik_check_off, shadowOf(check.getDrawable()).getCreatedFromResId());
        notice.findViewById(R.id.veldevik_today_check).performClick();
        notice.findViewById(R.id.veldevik_today_close).performClick();
        for (Dialog promo : showing(DialogVeldevikPromoFull.class)) {
            promo.dismiss();
        }
        // The tick is stored per notice url.
        assertTrue(VeldevikShared.getSharedToday(activity, PAGES + "notice.html"));

        // Later the same day the notice stays hidden, though promos still appear.
        session.openNotic("7", null);
        assertTrue(showing(DialogVeldevikNotic.class).isEmpty());
        for (Dialog promo : showing(DialogVeldevikPromoFull.class)) {
            promo.dismiss();
        }
        // The third argument true shows the notice despite the tick.
        session.openNotic("7", null, true);
        assertEquals(1, showing(DialogVeldevikNotic.class).size());

        // Signing out clears the tick.
        session.setSignout();
        assertFalse(VeldevikShared.getSharedToday(activity, PAGES + "notice.html"));
    }

    @Test
    public void reviewConfirmOpensTheStoreAndReportsCancelDoesNot() throws Exception {
        Veldevik session = startSession();
        session.openReview("market://details?id=com.veldevik.games.dragoncorps", () -> results++);
        Dialog review = showing(DialogVeldevikReview.class).get(0);
        // Cancel dismisses the dialog and starts nothing, yet still runs the callback.
        review.findViewById(R.id.veldevik_review_cancel).performClick();
        assertFalse(review.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, results);

        session.openReview("market://details?id=com.veldevik.games.dragoncorps", () -> results++);
        // Confirm starts an ACTION_VIEW on the given url and runs the callback too.
        showing(DialogVeldevikReview.class).get(0).findViewById(R.id.veldevik_review_confirm).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.veldevik.games.dragoncorps", store.getDataString());
        assertEquals(2, results);
    }

    @Test
    public void promoFreeCarriesTheUserAndAnswersInstallsAndReloadsOnce() throws Exception {
        Veldevik session = startSession();
        session.setUserNo("42");
        session.openPromoFree(() -> results++);
        Dialog free = showing(DialogVeldevikFree.class).get(0);
        WebView page = Device.firstView(free.getWindow().getDecorView(), WebView.class);
        // The uuid is the name-based UUID of the device's ANDROID_ID bytes in UTF-8; clearing
        // ANDROID_ID below empties it.
        String uuid = UUID.nameUUIDFromBytes("5f3c2a1b9e8d7c60".getBytes("utf8")).toString();
        String url = "http://gate.sdk-host.example/_freeCharge.total.php?" + session.getAuthParams() + "&un=42&uuid=" + uuid;
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        DialogVeldevikFree.VeldevikFreeBridge bridge = (DialogVeldevikFree.VeldevikFreeBridge) shadowOf(page).getJavascriptInterface("veldevik");
        assertFalse(bridge.getInstallPackage("com.example.game"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The package counts as installed once it exists with a launcher activity.
        assertTrue(bridge.getInstallPackage("com.example.game"));

        // The first resume reloads the page with &notRefresh=1. Once the page has moved elsewhere,
        // a resume leaves it alone.
        Veldevik.onResume();
        assertEquals(url + "&notRefresh=1", shadowOf(page).getLastLoadedUrl());
        page.loadUrl("about:blank");
        Veldevik.onResume();
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());

        // Confirm dismisses the dialog and runs the callback.
        free.findViewById(R.id.veldevik_free_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(free.isShowing());
        assertEquals(2, results);

        // With no ANDROID_ID, the uuid parameter is empty. A null callback is accepted.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        session.openPromoFree(null);
        assertTrue(pageOf(showing(DialogVeldevikFree.class).get(0)).endsWith("&un=42&uuid="));
    }

    @Test
    public void clubClosesFromItsBridgeAndPhoneClosesOnItsResultPage() throws Exception {
        Veldevik session = startSession();
        session.setUserNo("42");
        session.openClub();
        Dialog club = showing(DialogVeldevikClub.class).get(0);
        WebView clubPage = Device.firstView(club.getWindow().getDecorView(), WebView.class);
        // The club page is club url + auth params + "&un=" + the user number.
        assertEquals(session.getClubUrl() + session.getAuthParams() + "&un=42", shadowOf(clubPage).getLastLoadedUrl());
        ((DialogVeldevikClub.VeldevikClubBridge) shadowOf(clubPage).getJavascriptInterface("veldevik")).closeWebView();
        // closeWebView, called from the page's bridge, dismisses the club dialog.
        assertFalse(club.isShowing());

        session.openPhone(() -> results++);
        Dialog phone = showing(DialogVeldevikPhone.class).get(0);
        WebView phonePage = Device.firstView(phone.getWindow().getDecorView(), WebView.class);
        // The phone flow's result page is auth/result.php under the session url. rs 0 closes the
        // dialog and runs the callback.
        shadowOf(phonePage).getWebViewClient().onPageFinished(phonePage, session.getUrl() + "auth/result.php");
        assertTrue(shadowOf(phonePage).getLastLoadedUrl().startsWith("javascript:console.log('HIGHBROWRESULT'"));
        shadowOf(phonePage).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("HIGHBROWRESULT{\"rs\":0}", "", 1, ConsoleMessage.MessageLevel.LOG));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(phone.isShowing());
        assertEquals(2, results);
    }

    @Test
    public void adsRewardToastsAndLoadingKeepsOneDialog() throws Exception {
        Veldevik session = startSession();
        // Step 0 toasts the reward success text, and step 3 the failure text.
        session.responseAds_step(0);
        assertEquals(activity.getString(R.string.highborw_ads_reward_success), ShadowToast.getTextOfLatestToast());
        session.responseAds_step(3);
        assertEquals(activity.getString(R.string.highborw_ads_reward_fail), ShadowToast.getTextOfLatestToast());

        VeldevikUtil.showLoading(activity);
        // A second showLoading keeps a single dialog. After closeLoading, a new one can be shown.
        VeldevikUtil.showLoading(activity);
        assertEquals(1, showing(DialogVeldevikLoading.class).size());
        VeldevikUtil.closeLoading();
        assertTrue(showing(DialogVeldevikLoading.class).isEmpty());
        VeldevikUtil.showLoading(activity);
        assertEquals(1, showing(DialogVeldevikLoading.class).size());
        VeldevikUtil.closeLoading();
    }
}
