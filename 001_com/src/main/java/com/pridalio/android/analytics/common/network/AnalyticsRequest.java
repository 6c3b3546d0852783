package com.pridalio.android.analytics.common.network;

import com.pridalio.android.analytics.common.config.Settings;
import com.pridalio.android.analytics.common.interfaces.IRequest;
import com.pridalio.android.analytics.common.results.exceptions.NEAFlatException;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Request Object Implements Http Post Method
 *
 */
public class AnalyticsRequest implements IRequest {
    /**
     * A single use sends one POST; close() aborts it from another thread.
     */
    private static final String TAG = "AnalyticsRequest";
    HttpClient mHttpClient;
    volatile HttpPost mHttpPost;
    RequestData mRequestData = null;
    HttpEntity mHttpEntity = null;
    HttpResponse mHttpResponse = null;
    String mUrl;
    String mResponse = null;
    volatile boolean mIsCanceled = false;

    /**
     * Generates a request body through a request object and sends a request.
     *
     * @param requestData Request object
     * @param url  Request URL
     */
    public AnalyticsRequest(RequestData requestData, String url) {
        mRequestData = requestData;
        mUrl = url;
    }

    /**
     * Disconnects an HTTP connection and releases resources required for sending a request.
     */
    public void close() {
        mIsCanceled = true;

        if (mHttpPost != null) {
            mHttpPost.abort();
        }

        mRequestData = null;
        mUrl = null;
    }

    /**
     * Sends an HTTP Post request. The NEAFlatException can be thrown when a socket
     * or network exception is invoke.
     */
    public String request() throws NEAFlatException {
        try {
            // Set a timeout interval
            int connectionTimeoutInMs = Integer.parseInt(Settings.getInstance().getObjectForKey("httpTimeout")) * 1000;

            mHttpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), connectionTimeoutInMs);
            mHttpPost = new HttpPost(mUrl);
            if (mIsCanceled) {
                // close() ran before the post existed
                mHttpPost.abort();
            }

            // When performing a POST request, data can be passed as a body
            String reqString = mRequestData.getJsonData();
            // The JSON is URL-encoded before it is sent, so the server receives a form-encoded
            // string even though the header says application/json.
            StringEntity entity = new StringEntity(URLEncoder.encode(reqString, "UTF-8"));

            // Set request parameters
            mHttpPost.setEntity(entity);
            mHttpPost.setHeader("Accept", "application/json");
            mHttpPost.setHeader("Content-type", "application/json");
            // When a transmission occurs
            mHttpResponse = mHttpClient.execute(mHttpPost);

            if (mHttpResponse != null) {
                // Determine whether a response has been returned
                int responseCode = mHttpResponse.getStatusLine().getStatusCode();

                // Only 200 reads a body; any other status returns the previous mResponse, which is
                // null on a first call.
                switch (responseCode) {
                    case HttpStatus.SC_OK:
                        // Read stream data of a response
                        InputStream inputStream = mHttpResponse.getEntity().getContent();

                        if (inputStream != null) {
                            mResponse = convertInputStreamToString(inputStream);
                        }

                        break;
                    default:
                        break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            Tracer.error(TAG, "==UnsupportedEncodingException: " + e.getMessage());
            throw new NEAFlatException(NEAFlatException.NEExceptionType.UNSUPPORTEDENCODING_EXCEPTION);
        } catch (ClientProtocolException e) {
            Tracer.error(TAG, "==ClientProtocolException: " + e.getMessage());
            throw new NEAFlatException(NEAFlatException.NEExceptionType.CLIENT_PROTOCOL_EXCEPTION);
        } catch (IOException e) {
            Tracer.error(TAG, "==IOException: " + e.getMessage());
            // Every IOException, including aborts triggered by close(), is reported as a socket
            // timeout.
            throw new NEAFlatException(NEAFlatException.NEExceptionType.SOCKET_TIME_OUT_EXCEPTION);
        } finally {
            // Disconnect an HTTP connection
            mHttpClient.getConnectionManager().shutdown();
        }

        return mResponse;
    }

    // Converts an InputStream to a String value
    public static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        // Reads with the platform default charset; line breaks are dropped, so "a\nb" becomes
        // "ab".
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";

        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        // The caller's stream is closed here, including when the body is empty.
        inputStream.close();

        return result;
    }
}
