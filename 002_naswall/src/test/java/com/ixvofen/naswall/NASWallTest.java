package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NASWallTest {

    static final String API = "api.offerwall.example";

    StandInServer server;
    Application app;
    final List<String> events = new ArrayList<String>();
    final List<NASWallAdInfo> ads = new ArrayList<NASWallAdInfo>();

    final NASWall.OnAdListListener adList = new NASWall.OnAdListListener() {
        public void OnSuccess(ArrayList<NASWallAdInfo> list) { ads.addAll(list); events.add("list " + list.size()); }
        public void OnError(int errorCode) { events.add("list error " + errorCode); }
    };
    final NASWall.OnUserPointListener point = new NASWall.OnUserPointListener() {
        public void OnSuccess(String userId, int point, String unit) { events.add(userId + " has " + point + " " + unit); }
        public void OnError(String userId, int errorCode) { events.add(userId + " error " + errorCode); }
    };
    final NASWall.OnPurchaseItemListener purchase = new NASWall.OnPurchaseItemListener() {
        public void OnSuccess(String userId, String itemId, int count, int point, String unit) { events.add(userId + " bought " + count + " " + itemId + ", " + point + " left"); }
        public void OnNotEnoughPoint(String userId, String itemId, int count) { events.add(userId + " short for " + count + " " + itemId); }
        public void OnError(String userId, String itemId, int count, int errorCode) { events.add(userId + " error " + errorCode); }
    };
    final NASWall.OnAdDescriptionListener description = new NASWall.OnAdDescriptionListener() {
        public void OnSuccess(NASWallAdInfo ad, String text) { events.add(ad.getAdKey() + ": " + text); }
        public void OnError(NASWallAdInfo ad, int errorCode) { events.add(ad.getAdKey() + " error " + errorCode); }
    };
    final NASWall.OnJoinAdListener join = new NASWall.OnJoinAdListener() {
        public void OnSuccess(NASWallAdInfo ad, String url) { events.add(ad.getAdKey() + " joins at " + url); }
        public void OnError(NASWallAdInfo ad, int errorCode) { events.add(ad.getAdKey() + " join error " + errorCode); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = Device.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void install(String... packageIds) {
        for (String packageId : packageIds) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageId;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    void awaitEvents(int count) throws InterruptedException {
        Device.idleUntil(() -> events.size() >= count);
    }

    List<StandInServer.Request> calls(String pathEnd) {
        List<StandInServer.Request> found = new ArrayList<StandInServer.Request>();
        for (StandInServer.Request request : server.requestsTo(API)) {
            if (request.path.endsWith(pathEnd)) {
                found.add(request);
            }
        }
        return found;
    }

    boolean installCheckFlag() {
        return app.getSharedPreferences("NASWall" + NASWallUtils.getDeviceIdHash(app), 0).getBoolean("init_install_check", false);
    }

    @Test
    public void initReadsTheAdvertisingIdAndReportsInstalledApps() throws Exception {
        NASWallUtils.saveInstallCheckFlag(app, true);
        install("com.example.puzzle", "com.example.racing", "com.example.chat");
        NASWall.init(app, "dragoncorps", false);
        Device.idleUntil(() -> calls("/click.json.asp").size() == 3 && !installCheckFlag());
        assertEquals("A100", calls("/click.json.asp").get(0).param("a"));

        Device.idleUntil(() -> !NASWallUtils.getAdvertisingId().isEmpty());
        assertEquals(Device.ADVERTISING_ID_SERVICE.getId(), NASWallUtils.getAdvertisingId());
        NASWall.getUserPoint(app, "Player 1", point);
        awaitEvents(1);
        assertEquals("Player 1", calls("/AppUser_Money.json.asp").get(0).param("uid"));
        assertEquals(Device.ADVERTISING_ID_SERVICE.getId(), calls("/AppUser_Money.json.asp").get(0).param("ua"));
    }

    @Test
    public void adListLeavesOutInstalledAppsAndFillsDefaults() throws Exception {
        install("com.example.racing", "com.example.chat");
        NASWall.init(app, "dragoncorps", false);
        NASWall.getAdList(app, "u1", "level 9&vip", 2, NASWall.SEX.SEX_FEMALE, adList);
        awaitEvents(1);
        assertEquals("list 3", events.get(0));
        assertEquals("2", calls("/init_8.asp").get(0).param("ts"));
        assertEquals("level 9&vip", calls("/init_8.asp").get(0).param("ud"));
        Device.idleUntil(() -> calls("/click.json.asp").size() == 1);
        assertEquals("A200", calls("/click.json.asp").get(0).param("a"));

        NASWallAdInfo puzzle = ads.get(0);
        assertEquals("A100", puzzle.getAdKey());
        assertEquals("다운로드 후 실행하세요.", puzzle.getChargeText());
        assertEquals("무료", puzzle.getDisplayPrice());
        assertEquals(NASWallAdInfo.JoinStatus.NO_JOIN, puzzle.getJoinStatus());
        assertEquals("A300", ads.get(1).getAdKey());
        assertEquals("Sign up", ads.get(1).getChargeText());
        assertEquals(NASWallAdInfo.JoinStatus.JOIN, ads.get(1).getJoinStatus());
        NASWallAdInfo survey = ads.get(2);
        assertEquals("Survey Complete", survey.getChargeText());
        assertEquals("500 won", survey.getDisplayPrice());
        assertEquals(NASWallAdInfo.JoinStatus.COMPLETE, survey.getJoinStatus());
        assertEquals(400, survey.getReward());

        NASWall.init(app, "unknown", false);
        NASWall.getAdList(app, "u1", "", 0, NASWall.SEX.SEX_UNKNOWN, adList);
        awaitEvents(2);
        assertEquals("list error -99903", events.get(1));
        server.failWith(500);
        NASWall.getAdList(app, "u1", "", 0, NASWall.SEX.SEX_UNKNOWN, adList);
        awaitEvents(3);
        assertEquals("list error -99905", events.get(2));
    }

    @Test
    public void purchaseLowersThePointsUntilTheyDoNotCover() throws Exception {
        NASWall.init(app, "dragoncorps", false);
        NASWall.getUserPoint(app, "u2", point);
        awaitEvents(1);
        NASWall.purchaseItem(app, "u2", "potion", 3, purchase);
        awaitEvents(2);
        NASWall.purchaseItem(app, "u2", "sword", 3, purchase);
        awaitEvents(3);
        NASWall.getUserPoint(app, "u2", point);
        awaitEvents(4);
        NASWall.init(app, "unknown", false);
        NASWall.getUserPoint(app, "u2", point);
        awaitEvents(5);
        NASWall.purchaseItem(app, "u2", "potion", 1, purchase);
        awaitEvents(6);
        assertEquals(List.of("u2 has 1000 gold", "u2 bought 3 potion, 700 left", "u2 short for 3 sword",
                "u2 has 700 gold", "u2 error -10", "u2 error -10"), events);
    }

    @Test
    public void descriptionAndJoinAnswerForListedAds() throws Exception {
        NASWall.init(app, "dragoncorps", false);
        NASWall.getAdList(app, "u3", "", 0, NASWall.SEX.SEX_MALE, adList);
        awaitEvents(1);
        NASWallAdInfo puzzle = ads.get(0);
        NASWall.getAdDescription(puzzle, description);
        awaitEvents(2);
        assertEquals("A100: How to earn the reward of Puzzle", events.get(1));

        NASWall.joinAd(app, puzzle, join);
        awaitEvents(3);
        assertEquals("A100 joins at http://api.offerwall.example/nas/ow/go.asp?a=A100", events.get(2));
        assertEquals(NASWallAdInfo.JoinStatus.JOIN, puzzle.getJoinStatus());
        assertEquals("", calls("/join.json.asp").get(0).param("acc"));

        NASWallAdInfo gone = new NASWallAdInfo(9, "Z9", "", "Gone", "", "", "", "", 0, 0, "", NASWallAdInfo.JoinStatus.NO_JOIN, false);
        NASWall.getAdDescription(gone, description);
        awaitEvents(4);
        NASWall.joinAd(app, gone, join);
        awaitEvents(5);
        assertEquals(NASWallAdInfo.JoinStatus.NO_JOIN, gone.getJoinStatus());
        server.failWith(500);
        NASWall.getAdDescription(puzzle, description);
        awaitEvents(6);
        assertEquals(List.of("Z9 error -20", "Z9 join error -20", "A100 error -99702"), events.subList(3, 6));
        assertTrue(calls("/description.json.asp").get(0).query.contains("ap=dragoncorps"));
    }
}
