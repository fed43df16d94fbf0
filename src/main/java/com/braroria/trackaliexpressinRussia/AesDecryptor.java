/*
 * Decrypts Base64 text that was encrypted with AES in CBC mode with PKCS5 padding, using a key
 * taken from the MD5 digest of a passphrase. The constructor builds the cipher, the key and a
 * fixed IV once. decryptBase64 decodes the text and passes the bytes to decrypt, which sets the
 * cipher to decrypt mode before each use. All three are static, so every instance uses the key
 * from the most recent constructor call.
 */
package com.braroria.trackaliexpressinRussia;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.util.Base64;

public class AesDecryptor {

    private static Cipher cipher;
    private static SecretKey secretKey;
    private static IvParameterSpec iv;
    private static String transformation = "AES/CBC/PKCS5Padding";
    private static String algorithm = "AES";
    private static byte[] iv_bytes = { 52, 88, 121, 19, 57, 99, 81, 51, 85, 51, 66, 117, 52, 66, 106, 123 };
    private static String digestAlgorithm = "MD5";

    public AesDecryptor(String key) {

        byte[] key_bytes = deriveKey(key);

        try {
            cipher = Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException e) {

        } catch (NoSuchPaddingException e) {

        }
        secretKey = new SecretKeySpec(key_bytes, algorithm);
        iv = new IvParameterSpec(iv_bytes);
    }

    /**
     * An MD5 digest is always 16 bytes, so the passphrase gives a 128-bit AES key; the passphrase
     * becomes bytes in the platform default charset.
     */
    private byte[] deriveKey(String passphrase) {
        MessageDigest digest = null;
        byte[] key = null;

        try {
            digest = MessageDigest.getInstance(digestAlgorithm);
            key = digest.digest(passphrase.getBytes());
        } catch (NoSuchAlgorithmException e) {
        }

        return (key);
    }

    public String decryptBase64(String strToDecrypt) {
        byte[] input = Base64.decodeBase64(strToDecrypt);
        String retour = "";
        try {
            // The plaintext bytes also become a String in the default charset; if decrypt returns
            // null, this line throws, and the catch leaves the result as an empty string.
            retour = new String(decrypt(input));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retour;
    }

    public byte[] decrypt(byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException {
        byte[] result = null;
        // Initialising before every call resets the CBC chain to the fixed IV, so each input
        // decrypts on its own, with no state carried over from the previous call.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);

        try {
            result = cipher.doFinal(input);
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        return result;
    }
}
