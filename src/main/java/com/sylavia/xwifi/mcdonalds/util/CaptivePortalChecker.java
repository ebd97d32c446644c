/*
 * Detects a captive portal with one uncached GET to a probe URL. Any answer other than 204 means a
 * portal is in the way, and network errors are raised as an XWifiException of kind IO_EXCEPTION.
 */
package com.sylavia.xwifi.mcdonalds.util;

import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a probe URL that open internet answers with 204 No Content. A hotspot's portal answers it
 * with anything else, usually a redirect to its login page.
 */
public class CaptivePortalChecker {
    private static final String DEFAULT_PROBE_URL = "http://captive.example/wifimc/captivePortalCheck";
    private static final int DEFAULT_TIMEOUT_MILLIS = 10000;

    /**
     * @param probeUrl the URL to ask, or null for the default probe
     * @param timeoutMillis connect and read timeout, or null for the default
     * @return true when a portal intercepts the probe, false when the internet is open
     */
    public static boolean checkCaptivePortal(String probeUrl, Integer timeoutMillis) throws XWifiException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(probeUrl == null ? DEFAULT_PROBE_URL : probeUrl).openConnection();
            int timeout = timeoutMillis == null ? DEFAULT_TIMEOUT_MILLIS : timeoutMillis;
            // The same value bounds both the connect and the read, so a slow probe can take up to
            // about twice the timeout.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Redirects are not followed, so a portal's 302 is seen as 302 and not as its login
            // page's 200. For example, 204 gives false, while 302 or 200 give true.
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            return conn.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT;
        } catch (IOException e) {
            throw new XWifiException(XWifiException.Err.IO_EXCEPTION,
                    McdApp.get().getString(R.string.err_io_exception), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
