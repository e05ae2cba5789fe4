/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, and passes results
 * around as Base64 strings. Both directions turn the caller's text key into a 32-character key, so
 * the same string on either side gives the same AES key. Each encryption draws a fresh random IV
 * and stores it at the front of the output, where decrypt reads it back before decrypting the
 * rest.
 */
package com.lanrazo.weightmanager.license.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5PADDING";
    private static final String KEY_ALGORITHM = "AES";

    public static String encrypt(String data, String secretKey) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The IV is 16 bytes because that is the AES block size, which CBC requires. A new random
        // IV per call makes the same text encrypt differently each time.
        byte[] iv = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        SecretKey key = generateSecretKey(secretKey);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

        // PKCS5 padding rounds the output up to the next multiple of 16 bytes and adds at least
        // one byte, so 20 input bytes give 32 bytes of ciphertext and 16 bytes also give 32.
        byte[] encryptedData = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

        // Output layout: IV (16 bytes) followed by the ciphertext
        byte[] combined = new byte[iv.length + encryptedData.length];
        System.arraycopy(iv, 0, combined, 0, iv.length);
        System.arraycopy(encryptedData, 0, combined, iv.length, encryptedData.length);

        // Base64.DEFAULT wraps long output into lines and ends it with a newline; decoding with
        // the same flag skips those characters.
        return Base64.encodeToString(combined, Base64.DEFAULT);
    }

    public static String decrypt(String encryptedData, String secretKey) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // The decoded bytes must hold at least the 16-byte IV, or the copy below throws;
        // everything after the IV is treated as ciphertext.
        byte[] encryptedBytes = Base64.decode(encryptedData, Base64.DEFAULT);

        byte[] iv = new byte[16];
        System.arraycopy(encryptedBytes, 0, iv, 0, iv.length);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        SecretKey key = generateSecretKey(secretKey);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

        // Decrypts from offset 16 to the end, so the IV is never fed to the cipher.
        byte[] decryptedData = cipher.doFinal(encryptedBytes, iv.length, encryptedBytes.length - iv.length);

        return new String(decryptedData, StandardCharsets.UTF_8);
    }

    /**
     * With ASCII text the normalized key is 32 UTF-8 bytes, which makes an AES-256 key. Non-ASCII
     * characters take more than one byte each, and Cipher.init then rejects the key as
     * InvalidKeyException.
     */
    private static SecretKey generateSecretKey(String secretKey) {
        secretKey = getNormalizedKey(secretKey);
        return new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), KEY_ALGORITHM);
    }

    // Truncates or pads the key with 'X' to exactly 32 characters
    private static String getNormalizedKey(String secretKey) {
        int length = secretKey.length();
        if (length == 32) {
            return secretKey;
        } else if (length > 32) {
            return secretKey.substring(0, 32);
        } else {
            StringBuilder builder = new StringBuilder(secretKey);
            for (int i = 0; i < 32 - length; i++) {
                builder.append("X");
            }
            return builder.toString();
        }
    }
}
