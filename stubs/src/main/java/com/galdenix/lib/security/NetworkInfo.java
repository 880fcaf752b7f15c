// Stand-in for the maker's network information helper (com.galdenix.lib.security.NetworkInfo).
package com.galdenix.lib.security;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;

/** Reads this machine's network interfaces. */
public class NetworkInfo {

    /** Hardware address of the first non-loopback interface, as hex pairs joined by '-'. */
    public static String getMACAddress() throws IOException {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = ni.getHardwareAddress();
            if (!ni.isLoopback() && mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        }
        throw new IOException("Alamat MAC tidak ditemukan");
    }
}
