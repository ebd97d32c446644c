/*
 * Defines the shared contract for working out a Wi-Fi network's security type from scan results or
 * saved configurations, and for applying a security type and password to a configuration; callers
 * obtain a platform-specific subclass through newInstance.
 */
package com.sylavia.xwifi.mcdonalds.core;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;

public abstract class ConfigurationSecurities {
    public static final String EAP = "EAP";
    public static final String OPEN = "OPEN";
    /**
     * A question mark, not a word, marks a security type that cannot be classified.
     */
    public static final String UNKNOWN = "?";
    public static final String WEP = "WEP";
    public static final String WPA = "WPA";
    public static final String WPA2 = "WPA2";

    public abstract String getDisplaySecirityString(ScanResult scanResult);

    public abstract String getScanResultSecurity(ScanResult scanResult);

    public abstract String getWifiConfigurationSecurity(WifiConfiguration wifiConfiguration);

    public abstract boolean isOpenNetwork(String security);

    public abstract void setupSecurity(WifiConfiguration wifiConfiguration, String security, String password);

    // Picks the implementation matching the platform's API level.
    public static ConfigurationSecurities newInstance() {
        // FROYO is API level 8, so levels 7 and below get the older implementation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return new ConfigurationSecuritiesOld();
        }
        return new ConfigurationSecuritiesV8();
    }
}
