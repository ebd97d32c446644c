/*
 * Maps Wi-Fi security three ways: from a scan result's capabilities string, from a saved
 * WifiConfiguration's bit sets, and back from a security name plus password into a configuration.
 * The security names are the EAP, WPA2, WPA, WEP, OPEN and UNKNOWN constants of
 * ConfigurationSecurities. setupSecurity clears all bit sets before it sets any, so reusing a
 * configuration never keeps bits from an earlier security.
 */
package com.sylavia.xwifi.mcdonalds.core;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.Protocol;

/**
 * Security of scan results and network configurations from API level 8 on.
 */
public class ConfigurationSecuritiesV8 extends ConfigurationSecurities {

    @Override
    public String getDisplaySecirityString(ScanResult scanResult) {
        String security = getScanResultSecurity(scanResult);
        // Open networks display as an empty string, so the UI shows no security label for them.
        return OPEN.equals(security) ? "" : security;
    }

    /**
     * Read from the capabilities, such as "[WPA2-PSK-CCMP][ESS]"; the strongest named wins.
     */
    @Override
    public String getScanResultSecurity(ScanResult scanResult) {
        String cap = scanResult.capabilities == null ? "" : scanResult.capabilities;
        // Order matters: EAP is tested first, so "[WPA2-EAP-CCMP]" is EAP, and WPA2 is tested
        // before WPA because "WPA2" also contains "WPA". "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" therefore
        // gives WPA2.
        if (cap.contains("EAP")) {
            return EAP;
        } else if (cap.contains("WPA2") || cap.contains("RSN")) {
            return WPA2;
        } else if (cap.contains("WPA")) {
            return WPA;
        } else if (cap.contains("WEP")) {
            return WEP;
        }
        return OPEN;
    }

    @Override
    public String getWifiConfigurationSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return EAP;
        } else if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            // A PSK configuration counts as WPA2 only when RSN is among its allowed protocols, and
            // as WPA otherwise.
            return config.allowedProtocols.get(Protocol.RSN) ? WPA2 : WPA;
        } else if (config.allowedKeyManagement.get(KeyMgmt.NONE)) {
            // With NONE key management, a first WEP key tells WEP apart from open.
            return config.wepKeys[0] != null ? WEP : OPEN;
        }
        // A configuration with none of these key managements set gives UNKNOWN, which neither
        // isOpenNetwork nor the display treats as open.
        return UNKNOWN;
    }

    @Override
    public boolean isOpenNetwork(String security) {
        return OPEN.equals(security);
    }

    @Override
    public void setupSecurity(WifiConfiguration config, String security, String password) {
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        if (WEP.equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
            // With a null password the key is left as it was, because only the bit sets were
            // cleared.
            if (password != null) {
                // 10, 26 or 58 hex digits are a key as they stand; anything else is an ASCII key
                config.wepKeys[0] = isHex(password) && (password.length() == 10 || password.length() == 26
                        || password.length() == 58) ? password : '"' + password + '"';
            }
            // The key is stored in slot 0, so slot 0 is also the one used to send.
            config.wepTxKeyIndex = 0;
        } else if (WPA.equals(security) || WPA2.equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            config.allowedProtocols.set(WPA2.equals(security) ? Protocol.RSN : Protocol.WPA);
            if (password != null) {
                // A 64-hex-digit key is used raw; any other password is quoted as a passphrase.
                // For example, "abcdef" becomes "\"abcdef\"".
                config.preSharedKey = isHex(password) && password.length() == 64 ? password : '"' + password + '"';
            }
        } else if (EAP.equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
            // Both RSN and WPA are allowed, so an EAP network of either generation matches.
            config.allowedProtocols.set(Protocol.RSN);
            config.allowedProtocols.set(Protocol.WPA);
        } else {
            // Any other name, OPEN included, gives a network with NONE key management and no key.
            config.allowedKeyManagement.set(KeyMgmt.NONE);
        }
    }

    private static boolean isHex(String s) {
        // The + needs at least one digit, so an empty password is not hex and gets quoted.
        return s.matches("[0-9A-Fa-f]+");
    }
}
