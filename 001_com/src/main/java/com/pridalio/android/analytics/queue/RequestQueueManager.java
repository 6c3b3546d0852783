package com.pridalio.android.analytics.queue;

import android.content.Context;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.utils.StringUtil;
import com.pridalio.android.analytics.common.utils.TransactionIdCounter;
import com.pridalio.android.analytics.model.RequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Promo 서버 정보를 보내기 위한 리퀘스트 큐
 */
public class RequestQueueManager {

    /**
     * 자기 자신의 인스턴스 (singelton 용)
     */
    static RequestQueueManager sRequestQueueManager = null;

    /**
     * 초기화 여부를 확인하기 위한 변수
     */
    static boolean sInitialized = false;

    /**
     * 컨텍스트 (DB 사용에 필요)
     */
    static Context sContext = null;

    /**
     * Promo 서버로 정보 발송을 위한 큐
     */
    RequestQueue mPromoQueue = null;

    /**
     * 초기화 함수 (최초 실행시 진행 필요)
     */
    public static void intialize(Context context) {
        // This must be called before getInstance. Calling it again later only replaces the context
        // and does not affect an instance that already exists.
        sContext = context;
        sInitialized = true;
    }

    /**
     * 싱글톤 생성자
     *
     * @return
     */
    public static RequestQueueManager getInstance() throws NotInitializeException {
        // The initialization check happens outside the lock; the lock only guards the lazy
        // creation of the single instance.
        if (sInitialized == false) {
            throw new NotInitializeException();
        }

        synchronized (RequestQueueManager.class) {
            if (sRequestQueueManager == null) {
                sRequestQueueManager = new RequestQueueManager();
            }
        }

        return sRequestQueueManager;
    }

    /**
     * 프라이빗 생성자
     */
    private RequestQueueManager() {
        // The URL is read from Settings once, when the instance is created; later changes go
        // through RequestQueue.setUrl.
        mPromoQueue = new RequestQueue(sContext, "promoQueue", Settings.getInstance().getObjectForKey("promotionReferrerHost"));
    }

    /**
     * RequestData 를 큐에 넣는다.
     *
     * @param data
     */
    public void addRequest(RequestData data) {
        RequestData promoRequest = wrapPromoRequest(data);
        if (promoRequest != null) {
            mPromoQueue.addRequest(promoRequest);
        }
    }

    /**
     * promo server 용 데이타 형식에 맞추어서 변경한다.
     *
     * @param data
     */
    private RequestData wrapPromoRequest(RequestData data) {
        HashMap<String, Object> mapParams = new HashMap<String, Object>();
        Map<String, Integer> headerParam = new HashMap<String, Integer>();

        // The transaction id is cast to int, so any value above Integer.MAX_VALUE wraps around.
        headerParam.put("transactionId", (int) TransactionIdCounter.getInstance().getTransactionId());
        mapParams.put("header", headerParam);
        mapParams.put("sender", "sdk");

        String jsonStr = null;
        // The result is null when data is null or its JSON is null; addRequest then queues nothing.
        if (data != null) {
            jsonStr = data.getJsonData();
            if (jsonStr != null) {

                // The JSON is URL-encoded and then nested as a single string field inside the
                // outer map.
                jsonStr = StringUtil.urlEncode(jsonStr);
                mapParams.put("executionLog", jsonStr);
                return RequestData.createWithMapData(mapParams);
            }
        }

        return null;
    }

}
