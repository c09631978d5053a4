/*
 * Lazily created single instance that wraps one MessageDigest. It turns the UTF-8 bytes of a
 * string into a lowercase hexadecimal MD5 digest exactly 32 characters long.
 */
package ru.cyvatix.core.http.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static MD5 instance = null;
    private MessageDigest digest;

    public static MD5 getInstance() {
        if (instance == null) {
            instance = new MD5();
        }
        return instance;
    }

    private MD5() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm surfaces as an unchecked exception from the first
            // getInstance call.
            throw new RuntimeException(e);
        }
    }

    public String hash(String input) {
        // Clears any input left in the shared digest before this string is hashed.
        digest.reset();
        byte[] bytes;
        try {
            // A null input throws NullPointerException here.
            bytes = digest.digest(input.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        String formatted = toHex(bytes);
        // BigInteger drops leading zeros, so a digest starting with byte 0x0f prints 31
        // characters. The loop pads the left back to 32, giving "0f...". MD5's 16 bytes never
        // produce more than 32.
        while ((32 - formatted.length()) > 0) {
            formatted = "0" + formatted;
        }
        return formatted;
    }

    private static String toHex(byte[] bytes) {
        // Signum 1 reads the bytes as an unsigned positive number, so no minus sign appears.
        BigInteger bi = new BigInteger(1, bytes);
        return bi.toString(16).toLowerCase();
    }
}
