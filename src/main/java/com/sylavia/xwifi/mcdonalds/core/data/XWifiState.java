/*
 * Lists XWifiMgr's states, from NONE through joining the hotspot and passing its portal to traffic
 * flowing.
 */
package com.sylavia.xwifi.mcdonalds.core.data;

/**
 * Where XWifiMgr stands in joining the hotspot and passing its portal.
 */
public enum XWifiState {
    NONE,
    RESET_WIFI,
    SCANING,
    CONNECTING,
    CONNECT_FAILED,
    CONNECTED,
    WEB_INTERACTIVITY,
    WEB_FAILED,
    NETWORK_TRAFFIC_FLOWING
}
