/*
 * Encrypts and decrypts strings with DES/CBC/PKCS5Padding, using a fixed key and IV on both sides,
 * and carries the ciphertext as uppercase hex. encrypt turns text bytes into ciphertext and then
 * into hex through bytesToHex. decrypt reverses the steps through hexToBytes. Both directions use
 * the platform default charset.
 */
package com.pelrirex.mansinthe.utils;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UploadCodec {

    private static final byte[] iv = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    public static String encrypt(String input) throws Exception {
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        SecretKeySpec key = new SecretKeySpec(("CHANGEME").getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        return UploadCodec.bytesToHex(cipher.doFinal(input.getBytes()));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        String stmp;
        for (int n = 0; n < bytes.length; n++) {
            // Masking with 0xFF maps a signed byte to 0-255, so -1 becomes 255, which gives "ff"
            // and then "FF". A value below 16, such as 0x0A, gives "a", which is padded to "0A".
            stmp = (Integer.toHexString(bytes[n] & 0XFF));

            if (stmp.length() == 1) {
                hex.append(("0" + stmp).toUpperCase(Locale.getDefault()));
            } else {
                hex.append(stmp.toUpperCase(Locale.getDefault()));
            }
        }
        return hex.toString();
    }

    public static byte[] hexToBytes(String hexString) {
        byte[] returnBytes = null;

        // Null or empty input returns null and produces no bytes.
        if (hexString != null && !hexString.equals("")) {
            // Uppercasing lets lowercase digits match the uppercase lookup string.
            hexString = hexString.toUpperCase(Locale.getDefault());
            // Integer division drops a trailing odd character, so "ABC" yields the single byte
            // 0xAB.
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            returnBytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // Combines high and low nibbles, so "7F" gives 7<<4 | 15 = 0x7F. A non-hex
                // character maps to -1. As the low nibble, -1 has all bits set and forces the byte
                // to 0xFF.
                returnBytes[i] = (byte) (hexCharValue(hexChars[pos]) << 4 | hexCharValue(hexChars[pos + 1]));
            }
            log("hexStringToBytes byte = " + returnBytes);
        }

        return returnBytes;
    }

    private static byte hexCharValue(char hexChar) {
        return (byte) "0123456789ABCDEF".indexOf(hexChar);
    }

    private static void log(String msg) {
    }

    public static String decrypt(String hexStr) throws Exception {
        byte[] bytes = hexToBytes(hexStr);
        IvParameterSpec zeroIv = new IvParameterSpec(iv);
        byte[] keyByte = ("CHANGEME").getBytes();
        SecretKeySpec key = new SecretKeySpec(keyByte, "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        byte[] decryptedData = cipher.doFinal(bytes);
        // Decodes with the default charset, matching the getBytes call in encrypt.
        return new String(decryptedData);
    }
}
