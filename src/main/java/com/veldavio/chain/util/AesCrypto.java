/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, turning string keys and IVs into
 * fixed-length specs and carrying ciphertext as uppercase hex text. encryptString and
 * decryptString are the paired entry points: UTF-8 text goes through encrypt and then toHex, and
 * hex comes back through hexToBytes, decrypt and a UTF-8 decode, with both sides using the same
 * key and IV strings. Every exception is caught and printed, so a failure reaches the caller as a
 * null result rather than as an exception.
 */
package com.veldavio.chain.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES CBC 加密工具
 */
public class AesCrypto {
    /**
     * Both directions must use this same transformation. CBC needs the 16-byte IV from buildIv,
     * and PKCS5 padding grows the ciphertext to the next multiple of 16 bytes, so 5 input bytes
     * give 16 and 16 input bytes give 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 构建密钥 AES，固定长度为16
     */
    private static SecretKeySpec buildKey(String str) {
        String val = str == null ? "" : str;
        // Pads with '0' characters or cuts to exactly 16 characters, so "abc" becomes "abc"
        // followed by thirteen zeros and null becomes sixteen zeros. The length counts characters,
        // so non-ASCII text yields more than 16 UTF-8 bytes, and the key then has a different byte
        // length.
        StringBuffer buffer = new StringBuffer(16);
        buffer.append(val);
        while (buffer.length() < 16) {
            buffer.append("0");
        }
        if (buffer.length() > 16) {
            buffer.setLength(16);
        }
        byte[] keyBytes = null;
        try {
            keyBytes = buffer.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(keyBytes, "AES");
    }
    /**
     * 构建 IVs
     */
    private static IvParameterSpec buildIv(String str) {
        // Uses the same padding rule as buildKey, so IV strings of up to 16 characters are kept
        // whole and longer ones are cut to their first 16.
        String val = str == null ? "" : str;
        StringBuffer buf = new StringBuffer(16);
        buf.append(val);
        while (buf.length() < 16) {
            buf.append("0");
        }
        if (buf.length() > 16) {
            buf.setLength(16);
        }
        byte[] ivBytes = null;
        try {
            ivBytes = buf.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new IvParameterSpec(ivBytes);
    }
    /**
     * AES 加密
     *
     * @param data 需要加密的内容
     * @param key  加密密码
     */
    public static byte[] encrypt(byte[] data, String key, String iv) {
        // Any exception from key setup, cipher creation or doFinal is swallowed, and b stays null.
        byte[] b = null;
        try {
            SecretKeySpec keyspec = buildKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivspec = buildIv(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            b = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return b;
    }
    /**
     * AES 加密
     *
     * @param srcContent 需要加密的内容
     */
    public static String encryptString(String srcContent) {
        String key = "YOUR_AES_KEY";
        String iv = "YOUR_AES_IV";
        byte[] srcByte = null;
        try {
            srcByte = srcContent.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the ciphertext as two uppercase hex digits per byte, so 16 ciphertext bytes give
        // 32 characters.
        return toHex(encrypt(srcByte, key, iv));
    }
    /**
     * AES 解密
     *
     * @param buff 需要解密的内容
     * @param key  解密密码
     */
    public static byte[] decrypt(byte[] buff, String key, String iv) {
        byte[] b = null;
        try {
            SecretKeySpec keyspec = buildKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec ivspec = buildIv(iv);
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            b = cipher.doFinal(buff);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
    /**
     * AES 解密
     */
    public static String decryptString(String desContnet) {
        byte[] srcByte = null;
        try {
            // Input that is not valid hex leaves srcByte null, which makes decrypt fail and return
            // null.
            srcByte = hexToBytes(desContnet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String key = "YOUR_AES_KEY";
        String iv = "YOUR_AES_IV";
        String desStr = null;
        byte[] descByte = decrypt(srcByte, key, iv);
        // A null value here means decryption failed, for example because of a different key or
        // damaged input, and the method then returns null.
        if (descByte != null) {
            try {
                desStr = new String(descByte, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return desStr;
    }
    /**
     * byte 数组 --> hex
     */
    public static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff maps a negative byte into 0..255, so toHexString gives at most two
            // digits. For example, -1 becomes 255 and "ff", while 10 becomes "a" and gets a
            // leading zero as "0a".
            int v = b[i] & 0xff;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                sb.append("0");
            }
            sb.append(hv);
        }
        return sb.toString().toUpperCase();
    }
    /**
     * hex --> byte 数组
     */
    private static byte[] hexToBytes(String hexStr) {
        // Input shorter than one byte's worth of digits, or null, yields an empty array.
        if (hexStr == null || hexStr.length() < 2) {
            return new byte[0];
        }
        hexStr = hexStr.toLowerCase();
        // Each pair of characters gives one byte, so an odd trailing character is ignored: "0AF"
        // gives the single byte 10.
        byte[] b = new byte[hexStr.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int v = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16) & 0xff;
            b[i] = (byte) v;
        }
        return b;
    }
}
