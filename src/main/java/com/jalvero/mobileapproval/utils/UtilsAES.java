/*
 * Converts strings to and from AES ciphertext, using GTConstants.KEY as the raw key. Text is
 * handled as UTF-8 and ciphertext as Base64 with no line breaks, so the other side of each request
 * must use the same encoding.
 */
package com.jalvero.mobileapproval.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密钥为KEY的16字节(UTF-8)，密文为不换行的Base64。
 * 解密失败抛出RuntimeException，调用方据此把回复当作失败。
 */
public class UtilsAES implements GTConstants {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密
     */
    public static String aesEncrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A new Cipher is built on every call because Cipher instances are not thread-safe.
            // The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws, which reaches the
            // caller as the RuntimeException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("aesEncrypt failed", e);
        }
    }

    /**
     * 解密，空串返回空串
     */
    public static String aesDecrypt(String content) {
        // Only the exact empty string returns early. null reaches Base64.decode, fails inside the
        // try and also ends as a RuntimeException.
        if ("".equals(content)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("aesDecrypt failed", e);
        }
    }
}
