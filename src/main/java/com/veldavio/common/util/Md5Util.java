/*
 * Returns the MD5 digest of the text's UTF-8 bytes as 32 lower-case hex characters. A null text
 * throws a NullPointerException.
 */
package com.veldavio.common.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hex digest (lower case) of a string's UTF-8 bytes.
 */
public class Md5Util {

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns each byte into 0 to 255, so each byte always prints as
                // exactly two digits; for example, -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard algorithm that Java platforms provide, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
