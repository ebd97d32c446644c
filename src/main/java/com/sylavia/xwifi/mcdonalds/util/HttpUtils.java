/*
 * Makes all calls to the maker's server through one singleton that holds the application context.
 * open adds the app's head value as the HEAD query parameter to each URL and sets the timeouts.
 * The public methods build a GET or a POST on top of it and turn non-200 answers or IO errors into
 * null or false. So callers never see an exception, only whether a call worked.
 */
package com.sylavia.xwifi.mcdonalds.util;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.sylavia.xwifi.mcdonalds.McdApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Requests to the maker's server. Each carries the app's head value.
 */
public class HttpUtils {
    private static final String UPGRADE_URL = "http://apps.vendor.example/wifimc/upgrade";
    private static final String CONNECTED_URL = "http://apps.vendor.example/wifimc/connected";
    private static final String REPORT_URL = "http://apps.vendor.example/wifimc/report";
    private static final int TIMEOUT_MILLIS = 15000;

    private static HttpUtils sInstance;

    private final Context mContext;

    public static synchronized HttpUtils getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new HttpUtils(ctx.getApplicationContext());
        }
        return sInstance;
    }

    private HttpUtils(Context ctx) {
        mContext = ctx;
    }

    /**
     * The newest version the server offers, as JSON {"VC": version code, "DOWN_URL": url}, or null.
     */
    public String getUpgradeApp() {
        try {
            HttpURLConnection conn = open(UPGRADE_URL);
            try {
                // Any answer other than 200, and any IO error, gives null, so the caller can't
                // tell "no update" from "server unreachable".
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? new String(read(conn.getInputStream()), "UTF-8") : null;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Downloads a URL into a file; the file is replaced only when the whole body arrived.
     */
    public boolean download(String url, File file) {
        try {
            HttpURLConnection conn = open(url);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                File tmp = new File(file.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    // The whole body is held in memory before it is written, so very large
                    // downloads need that much heap.
                    out.write(read(conn.getInputStream()));
                } finally {
                    out.close();
                }
                // renameTo returns false when the move fails, and then the old file stays in
                // place.
                return tmp.renameTo(file);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tells the server that the hotspot's portal has been passed.
     */
    public boolean notifyConnected(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        // Keys and values are percent-encoded with Uri.encode and joined with &, for example
        // a=1&b=x%20y. An empty map posts an empty body.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        try {
            return post(CONNECTED_URL, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uploads an error report as a multipart form: the params as fields and the file under fieldName.
     * Wi-Fi is held awake while the upload runs.
     */
    public boolean reportExceptionLog(WifiManager wifiManager, Map<String, String> params, File file, String fieldName) {
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock("xwifi_report");
        // The lock keeps Wi-Fi from sleeping during the upload, and the finally block always
        // releases it.
        wifiLock.acquire();
        try {
            // The boundary is made from the current time so that it is unlikely to appear inside
            // the zipped bytes.
            String boundary = "----xwifi" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                body.write(read(in));
            } finally {
                in.close();
            }
            // The closing boundary ends with "--" and marks the end of the multipart body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            return post(REPORT_URL, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        } catch (IOException e) {
            return false;
        } finally {
            wifiLock.release();
        }
    }

    /**
     * The serving cell as "gsm:lac,cid" or "cdma:base station,system,network", or null when unknown.
     */
    public static String formatCellLocation(CellLocation cellLocation) {
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) cellLocation;
            return "gsm:" + gsm.getLac() + "," + gsm.getCid();
        } else if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
            return "cdma:" + cdma.getBaseStationId() + "," + cdma.getSystemId() + "," + cdma.getNetworkId();
        }
        // Any other location type, and null, gives null.
        return null;
    }

    private HttpURLConnection open(String url) throws IOException {
        // The cast requires the application context to be McdApp. The head value is already
        // URI-encoded, so it is appended as it stands.
        String head = ((McdApp) mContext).getHeadValue();
        HttpURLConnection conn = (HttpURLConnection) new URL(url + "?HEAD=" + head).openConnection();
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setUseCaches(false);
        return conn;
    }

    private boolean post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            // Output has to be enabled before getOutputStream is called.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Only 200 counts as success; any other 2xx answer gives false.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            conn.disconnect();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until read returns -1 (or 0), collecting everything in memory; the caller owns the
        // stream and closes it.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
