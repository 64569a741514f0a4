package com.taldatec.util.license;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
    Static utilities to read an encrypted licence.
*/

public class Validate {

    private static final String ALGORITHM = "PBEWithHmacSHA256AndAES_128";
    private static final int ITERATIONS = 1000;
    private static final int SALT_LENGTH = 8;
    private static final int IV_LENGTH = 16;

    private Validate() {
    }

    /**
        Converts a string of hexadecimal digits, two per byte, into bytes.
        @param hex hexadecimal digits (upper or lower case)
        @return the bytes
        @throws NumberFormatException if the string has an odd length or a
                character that is not a hexadecimal digit
    */
    public static byte[] fromHexString(String hex) {
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
        }
        return bytes;
    }

    /**
        Decrypts password-based encrypted data. The data is an 8 byte salt,
        a 16 byte initialization vector and the AES cipher text, whose key is
        derived from the password with PBKDF2 (HMAC-SHA256, 1000 iterations).
        @param data salt, initialization vector and cipher text
        @param password password
        @return the plain bytes, or null when the data does not decrypt with
                that password (or is not such data at all)
    */
    public static byte[] decrypt(byte[] data, char[] password) {
        try {
            byte[] salt = new byte[SALT_LENGTH];
            System.arraycopy(data, 0, salt, 0, SALT_LENGTH);
            IvParameterSpec iv = new IvParameterSpec(data, SALT_LENGTH, IV_LENGTH);
            SecretKey key = SecretKeyFactory.getInstance(ALGORITHM)
                .generateSecret(new PBEKeySpec(password));
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(salt, ITERATIONS, iv));
            int offset = SALT_LENGTH + IV_LENGTH;
            return cipher.doFinal(data, offset, data.length - offset);
        }
        catch (Exception ex) {
            // wrong password (bad padding), data too short or malformed
            return null;
        }
    }
}
