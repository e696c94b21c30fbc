/*
 * Form-encodes text as UTF-8, so "Largest Mosque" becomes "Largest+Mosque"; every JVM supports
 * UTF-8, so the catch is never reached.
 */
package com.welvoza.iiyh.asean.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    public static String encodeURL(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
