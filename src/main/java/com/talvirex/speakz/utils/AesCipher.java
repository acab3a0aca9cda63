/*
 * Encrypts and decrypts socket payloads with AES under a fixed key taken from the UTF-8 bytes of a
 * constant string, carrying the ciphertext as single-line Base64. encrypt swallows failures and
 * returns null, while decrypt passes them to the caller, which lets ChatSocketHandler fall back to
 * the raw text.
 */
package com.talvirex.speakz.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static   String encrypt(String plainText) {

        // Creating key and cipher
        String encryptedString = null;
        try {
            // The UTF-8 key bytes must be 16, 24 or 32 long, or init throws.
            String key = "YOUR_AES_KEY_16B";
            byte[] keyBytes = key.getBytes("UTF-8");
            SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");

            // encrypt the text
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            // NO_WRAP keeps the Base64 on one line, matching the NO_WRAP decode in decrypt.
            encryptedString = Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return  encryptedString;

    }

    public static String decrypt(String encryptedText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String outputString;
        String key = "YOUR_AES_KEY_16B";

        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");

        // decrypt the text
        cipher.init(Cipher.DECRYPT_MODE, aesKey);
        byte[] outputBytes = cipher.doFinal(Base64.decode(encryptedText, Base64.NO_WRAP));
        outputString = new String(outputBytes, "UTF-8");

        // trim removes leading and trailing whitespace, so encrypting " hi " and decrypting it
        // yields "hi".
        return  outputString.trim();
    }
}
