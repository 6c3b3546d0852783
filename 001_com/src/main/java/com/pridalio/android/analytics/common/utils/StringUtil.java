package com.pridalio.android.analytics.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    public static String urlEncode(String value) {
        try {
            // This is form encoding, so a space becomes "+". The JVM always supports UTF-8, so the
            // catch is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
