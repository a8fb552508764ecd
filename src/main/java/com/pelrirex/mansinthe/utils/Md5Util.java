/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or "" if MD5 is
 * unavailable.
 */
package com.pelrirex.mansinthe.utils;

import java.security.MessageDigest;

public class Md5Util {
    public static String md5Hex(String message) {

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        char[] charArray = message.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            // Keeps only the low 8 bits of each char, so "é" (U+00E9) hashes as the single byte
            // 0xE9 rather than as UTF-8.
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads single digits: byte 0x0A gives "0a", keeping two characters per byte.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
