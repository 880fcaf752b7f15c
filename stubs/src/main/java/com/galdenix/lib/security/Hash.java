// Stand-in for the maker's hashing helper (com.galdenix.lib.security.Hash).
package com.galdenix.lib.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests text. It decodes nothing: stored passwords are taken as they are. */
public class Hash {

    /** MD5 of the UTF-8 text as 32 lowercase hex digits. */
    public static String getMD5_Hash(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Returns the stored password unchanged; this stand-in decodes nothing. */
    public static String decryptPassword(String stored) {
        return stored;
    }
}
