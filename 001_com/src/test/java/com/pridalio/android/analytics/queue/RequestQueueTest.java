package com.pridalio.android.analytics.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridalio.android.analytics.common.network.AnalyticsRequest;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;
import com.pridalio.android.analytics.model.RequestData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Device;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    /**
     * Host the promotion queue posts to. The server below records requests by host.
     */
    static final String PROMOTION = "promotion.analytics.example";

    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Device.start returns the server that answers and records every request in this test.
        server = Device.start(RuntimeEnvironment.getApplication());
        // Resets the manager's statics so each test starts uninitialized. Otherwise the
        // getInstance check below would depend on which test ran first.
        RequestQueueManager.sRequestQueueManager = null;
        RequestQueueManager.sInitialized = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static RequestData event(String name) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("event", name);
        return RequestData.createWithMapData(map);
    }

    static JSONObject sent(StandInServer.Request request) throws Exception {
        return new JSONObject(request.bodyText());
    }

    @Test
    public void queuedRequestsReachThePromotionServerInOrderAndLeaveTheDatabase() throws Exception {
        // getInstance must throw NotInitializeException until intialize has run.
        try {
            RequestQueueManager.getInstance();
            fail("getInstance before intialize");
        } catch (NotInitializeException expected) {
        }

        RequestQueueManager.intialize(RuntimeEnvironment.getApplication());
        RequestQueueManager manager = RequestQueueManager.getInstance();
        // The empty request has a null body. The wait below expects only 2 posts, so it must never
        // be sent.
        manager.addRequest(new RequestData());
        manager.addRequest(event("install"));
        manager.addRequest(event("open"));
        // Waits until both events have arrived and the SQLite queue is empty, so sent rows must be
        // deleted.
        Device.idleUntil(() -> server.requestsTo(PROMOTION).size() == 2 && manager.mPromoQueue.mSqlHelper.getCount() == 0);

        List<JSONObject> bodies = new ArrayList<JSONObject>();
        for (StandInServer.Request request : server.requestsTo(PROMOTION)) {
            assertEquals("POST /referrer", request.method + " " + request.path);
            bodies.add(sent(request));
        }
        assertEquals("sdk", bodies.get(0).getString("sender"));
        // The event JSON travels URL-encoded in executionLog, alongside a header and sender "sdk".
        assertEquals("{\"event\":\"install\"}", URLDecoder.decode(bodies.get(0).getString("executionLog"), "UTF-8"));
        assertEquals("{\"event\":\"open\"}", URLDecoder.decode(bodies.get(1).getString("executionLog"), "UTF-8"));
        int first = bodies.get(0).getJSONObject("header").getInt("transactionId");
        // Ids come from the shared counter, so consecutive sends differ by exactly one.
        assertEquals(first + 1, bodies.get(1).getJSONObject("header").getInt("transactionId"));
    }

    @Test
    public void failedRowStaysAndIsSentAgainAfterTheBackoff() throws Exception {
        // Every answer is 503 until failWith(0) below.
        server.failWith(503);
        RequestQueueManager.intialize(RuntimeEnvironment.getApplication());
        RequestQueueManager manager = RequestQueueManager.getInstance();
        manager.addRequest(event("purchase"));
        Device.idleUntil(() -> server.requestsTo(PROMOTION).size() == 2);
        // After two failed tries the row must still be in the database.
        assertEquals(1, manager.mPromoQueue.mSqlHelper.getCount());

        // Once answers succeed, the next retry sends the row and deletes it.
        server.failWith(0);
        Device.idleUntil(() -> manager.mPromoQueue.mSqlHelper.getCount() == 0);
        List<StandInServer.Request> tries = server.requestsTo(PROMOTION);
        assertEquals(3, tries.size());
        // A retry resends the stored body byte for byte, transaction id included.
        assertEquals(tries.get(0).bodyText(), tries.get(2).bodyText());
    }

    @Test
    public void clientSendsThroughEitherRequestAndReportsFailures() throws Exception {
        // An array, so the anonymous listener can write to it.
        int[] status = {0};
        HttpClient.OnCompleteListener listener = new HttpClient.OnCompleteListener() {
            public void onSuccess(int statusCode) { status[0] = statusCode; }
            public void onFail(int statusCode) { status[0] = statusCode; }
        };

        HttpClient promotion = new HttpClient("http://" + PROMOTION + "/referrer", event("a"), false);
        promotion.setListener(listener);
        // PromotionRequest sends the JSON body as is. {"event":"a"} is 13 characters, which the
        // echoed length confirms, and this reply keeps its trailing newline.
        assertEquals("{\"result\":0,\"length\":13}\n", promotion.request());
        assertEquals(200, status[0]);
        assertEquals("{\"event\":\"a\"}", server.requestsTo(PROMOTION).get(0).bodyText());

        HttpClient analytics = new HttpClient("http://127.0.0.1:" + server.getPort() + "/collect", event("b"), true);
        analytics.setListener(listener);
        status[0] = 0;
        // AnalyticsRequest URL-encodes the body. The same 13 characters become 27, since each
        // brace, quote and colon turns into 3 characters.
        assertEquals("{\"result\":0,\"length\":27}", analytics.request());
        assertEquals(200, status[0]);
        assertEquals("%7B%22event%22%3A%22b%22%7D", server.requestsTo("127.0.0.1").get(0).bodyText());

        server.failWith(500);
        HttpClient failing = new HttpClient("http://" + PROMOTION + "/referrer", event("c"), false);
        failing.setListener(listener);
        // A 500 makes HttpClient return null and report -1 to the listener.
        assertNull(failing.request());
        assertEquals(-1, status[0]);
        try {
            new PromotionRequest(event("d"), "http://" + PROMOTION + "/referrer").request();
            fail("a 500 answer");
        } catch (Exception e) {
            // Used directly, PromotionRequest throws, and the message starts with the status.
            assertTrue(e.getMessage(), e.getMessage().startsWith("PromotionRequestException 500"));
        }

        try {
            // Nothing listens on port 1. The connection failure still surfaces as
            // SOCKET_TIME_OUT_EXCEPTION, not a protocol error.
            new AnalyticsRequest(event("e"), "http://127.0.0.1:1/collect").request();
            fail("nothing listens on port 1");
        } catch (NEAFlatException e) {
            assertEquals(NEAFlatException.NEExceptionType.SOCKET_TIME_OUT_EXCEPTION, e.getType());
        }
    }
}
