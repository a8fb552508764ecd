package com.pelrirex.mansinthe.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules every signed request rests on: the sign encryption and the token hash. */
public class RequestCodecTest {

    @Test
    public void signRoundTripsAsUpperCaseHex() throws Exception {
        String params = "{\"uid\":\"12\",\"text\":\"你好\"}";
        String sign = UploadCodec.encrypt(params);
        assertTrue(sign.matches("[0-9A-F]+"));
        assertEquals(0, sign.length() % 16);
        assertEquals(params, UploadCodec.decrypt(sign));
        assertEquals(params, UploadCodec.decrypt(sign.toLowerCase()));
    }

    @Test
    public void tokenHashIsPaddedMd5OfLatin1Text() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc"));
        // a digest whose first byte is below 16 keeps its leading zero
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.md5Hex("a"));
        // each char is cut to its low byte: U+4E00 hashes as byte 0x00
        assertEquals(Md5Util.md5Hex("\u0000"), Md5Util.md5Hex("\u4e00"));
    }
}
