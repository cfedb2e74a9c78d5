/*
 * Hashes request text into a hex signature.
 */
package com.ralrilor.app.paylibrary.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing.
 */
public class SecurityUtil {

    /**
     * MD5 of the UTF-8 text, as 32 lowercase hex digits.
     */
    public static String getSign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, e.g. -1 into 255, printed as ff,
                // and %02x pads 10 to 0a, so the 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
