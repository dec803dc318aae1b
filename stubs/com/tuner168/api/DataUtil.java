/*
 * Stand-in for the outside com.tuner168 BLE library, which no registry serves: written for this
 * app from its callers.
 */
package com.tuner168.api;

public class DataUtil {
    /** Two lowercase hex digits a byte, separated by spaces, e.g. {0x5a, 0x07} gives "5a 07". */
    public static String byteArrayToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
