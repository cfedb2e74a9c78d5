/*
 * Decrypts with two static nested helpers: RSA.decrypt reads a Base64 PKCS#8 private key and
 * PKCS#1-padded cipher text, and AES.decrypt mirrors AESUtils.encrypt, ECB with PKCS5 padding.
 * Both let a bad key, bad Base64 or bad padding throw to the caller, declared as Exception.
 */
package com.ralrilor.app.paylibrary.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the config server's data: RSA for the key it sends, AES for the data.
 */
public class SecurityUtils {

    public static class RSA {
        /**
         * @param data       Base64 RSA cipher text
         * @param privateKey Base64 PKCS#8 private key
         * @return the plain text
         */
        public static String decrypt(String data, String privateKey) throws Exception {
            byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // One doFinal takes a single RSA block, e.g. 256 bytes of cipher text for a 2048-bit
            // key, which suits short data such as a key.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        }
    }

    public static class AES {
        /**
         * The inverse of AESUtils.encrypt for the same key.
         *
         * @param data Base64 cipher text
         * @param key  the AES key as text
         * @return the plain text
         */
        public static String decrypt(String data, String key) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // DEFAULT decoding accepts text with line breaks as well as the NO_WRAP output that
            // AESUtils writes.
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        }
    }
}
