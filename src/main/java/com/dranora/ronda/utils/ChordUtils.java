/*
 * Holds the channel and payload-type names, and maps interface codes 0, 1 and 2 to readable names
 * and any other code to UNKNOWN.
 */
package com.dranora.ronda.utils;

public class ChordUtils {
    public static final String CHORD_CHANNEL = "com.dranora.ronda.PUBLIC_CHANNEL";
    public static final String CHORD_PAYLOAD_TYPE = "com.dranora.ronda.PUBLIC_PAYLOAD_TYPE";

    public static String getInterfaceName(int type) {
        return (0 == type) ? "Wi-Fi" : (2 == type) ? "Mobile AP" : (1 == type) ? "Wi-Fi Direct" : "UNKNOWN";
    }

}
