// Stand-in for the channel SDK's helpers: md5 is a real MD5 digest in lower-case hex.
package com.bstsdk.usrcck.units;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Channel SDK helpers.
 */
public class BaseTools {
    /**
     * @return the MD5 of the string's UTF-8 bytes as 32 lower-case hex digits
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
