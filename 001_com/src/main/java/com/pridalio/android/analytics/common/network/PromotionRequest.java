package com.pridalio.android.analytics.common.network;

import android.annotation.SuppressLint;

import com.pridalio.android.analytics.common.interfaces.IRequest;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Request Object Implements Http Post Method
 *
 */
@SuppressLint("TrulyRandom")
public class PromotionRequest implements IRequest {
    private static final String TAG = "PromotionRequest";
    RequestData mRequestData;

    String mUrl;

    // Variables used for an HTTPS connection
    HttpURLConnection mConnection;
    HttpsURLConnection mHttpsUrlConnection;

    // Verifies the host name of HTTPS connections.
    static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Generates a request body through a given request object and sends a request.
     *
     * @param requestData Request object
     * @param url  Request URL
     */
    public PromotionRequest(RequestData requestData, String url) {
        mRequestData = requestData;
        mUrl = url;
    }

    /**
     * Sends a HTTP POST request. Throws an exception if there is a socket or
     * network error or the response code is not 200.
     */
    public String request() throws Exception {
        StringBuilder response = new StringBuilder();

        try {
            URL url = new URL(mUrl);

            // Set the host name verifier when the given URL is an HTTPS connection.
            if (url.getProtocol().equals("https")) {
                // The connection is stored both as HTTPS and as the generic field so that close()
                // can reach it either way.
                mHttpsUrlConnection = (HttpsURLConnection) url.openConnection();
                mHttpsUrlConnection.setHostnameVerifier(hostnameVerifier);
                mConnection = mHttpsUrlConnection;
            } else {
                mConnection = (HttpURLConnection) url.openConnection();
            }

            // Set a timeout interval
            mConnection.setConnectTimeout(10000);
            mConnection.setReadTimeout(10000);
            mConnection.setRequestMethod("POST");

            // Set the request parameter
            mConnection.setRequestProperty("Content-Type", "application/json");
            mConnection.setRequestProperty("Accept", "application/json");
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);

            mConnection.connect();

            // Transfer data at the time of sending a POST request
            OutputStream os = mConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(mRequestData.getJsonData());
            writer.flush();
            writer.close();
            os.close();

            // Determine whether a transfer has succeeded
            if (mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(mConnection.getInputStream()));
                String line = "";

                while ((line = br.readLine()) != null) {
                    // Each line keeps a trailing newline, so a non-empty body always ends with
                    // "\n".
                    response.append(line + "\n");
                }

                br.close();
            } else {
                // A non-200 status becomes an exception carrying the code and message, so no
                // partial body is returned.
                throw new Exception("PromotionRequestException " + mConnection.getResponseCode()
                        + " " + mConnection.getResponseMessage());
            }
        } catch (Exception e) {
            Tracer.error(TAG, e.getMessage());
            // The exception is logged and rethrown; callers still see the original exception.
            throw e;
        } finally {
            if (mConnection != null) {
                mConnection.disconnect();
            }
        }

        return response.toString();
    }

    /**
     * Disconnects an HTTP connection and releases resources required for sending a request.
     */
    public void close() {
        // Both fields may point to the same connection; disconnecting twice is harmless.
        if (mConnection != null) {
            mConnection.disconnect();
        }
        if (mHttpsUrlConnection != null) {
            mHttpsUrlConnection.disconnect();
        }
        mConnection = null;
        mHttpsUrlConnection = null;

        mUrl = null;
    }
}
