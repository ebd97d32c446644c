package com.sylavia.xwifi.mcdonalds;

/**
 * Constants shared by the classes that implement it.
 */
public interface Contract {
    /** Signal icons from weakest to strongest, indexed by WifiManager.calculateSignalLevel. */
    int[] SSID_SIGNAL_LEVEL_ICON_ARRAY = {
            R.drawable.ic_signal_level_0,
            R.drawable.ic_signal_level_1,
            R.drawable.ic_signal_level_2,
            R.drawable.ic_signal_level_3,
            R.drawable.ic_signal_level_4
    };

    /** Family names for the name field of the hotspot's portal form. */
    String[] DEF_LAST_NAMES = { "Li", "Wang", "Zhang", "Liu", "Chen", "Yang", "Zhao", "Huang" };

    /** Given names for the name field of the hotspot's portal form. */
    String[] DEF_FIRST_NAME = { "Wei", "Fang", "Min", "Jing", "Lei", "Jun", "Yan" };
}
