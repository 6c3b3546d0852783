package com.pridalio.android.analytics.queue;

import com.pridalio.android.analytics.common.interfaces.IRequest;
import com.pridalio.android.analytics.common.network.AnalyticsRequest;
import com.pridalio.android.analytics.common.network.PromotionRequest;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.net.HttpURLConnection;

/**
 * Sends one RequestData to a url and tells its listener how it went, before request() returns.
 * The analytics flag picks AnalyticsRequest; otherwise the request goes through PromotionRequest.
 */
public class HttpClient {

    /**
     * Log tag is "HttpClient".
     */
    static final String TAG = HttpClient.class.getSimpleName();

    public interface OnCompleteListener {
        void onSuccess(int statusCode);

        void onFail(int statusCode);
    }

    IRequest mRequest;
    /**
     * While this is null, request() reports to nobody.
     */
    OnCompleteListener mListener = null;

    public HttpClient(String url, RequestData data, boolean analytics) {
        if (analytics) {
            mRequest = new AnalyticsRequest(data, url);
        } else {
            mRequest = new PromotionRequest(data, url);
        }
    }

    public void setListener(OnCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Sends the request and returns the reply, or null when it failed.
     */
    public String request() {
        String response = null;
        try {
            // Any exception, NEAFlatException included, is logged and becomes a null reply.
            response = mRequest.request();
        } catch (Exception e) {
            Tracer.error(TAG, "request failed: " + e.getMessage());
        } finally {
            // Closed in finally, so the request is released on success and failure alike, before
            // the listener runs.
            mRequest.close();
        }

        // The listener learns only whether a reply came back. Any non-null reply is reported as
        // 200 and a failure as -1; the server's real status is not passed on.
        if (mListener != null) {
            if (response != null) {
                mListener.onSuccess(HttpURLConnection.HTTP_OK);
            } else {
                mListener.onFail(-1);
            }
        }
        return response;
    }
}
