/*
 * Encrypts text with the fixed AES_KEY through one lazily made instance; each call builds its own
 * Cipher, since a Cipher keeps state between init and doFinal, and any failure is rethrown as an
 * IllegalStateException.
 */
package com.ralrilor.app.paylibrary.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request values: AES with PKCS5 padding, as Base64 text.
 */
public class AESUtils {
    /**
     * The key shared with the servers; a placeholder that a real build replaces.
     */
    public static final String AES_KEY = "AES_KEY_PLACEHOLDER_32_BYTES_000";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static volatile AESUtils instance;

    public static AESUtils getInstance() {
        if (instance == null) {
            synchronized (AESUtils.class) {
                if (instance == null) {
                    instance = new AESUtils();
                }
            }
        }
        return instance;
    }

    public String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key's UTF-8 length picks AES-128, AES-192 or AES-256; any length other than 16,
            // 24 or 32 bytes makes init throw.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP leaves out the line break that DEFAULT inserts every 76 characters.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
