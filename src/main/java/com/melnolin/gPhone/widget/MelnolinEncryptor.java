/*
 * Turns strings into ciphertext text and back with AES in ECB mode under the 16-byte key derived
 * from KEY. encrypt goes from UTF-8 bytes through AES with PKCS5 padding and single-line Base64,
 * then swaps '+', '/' and '=' for '-', '_' and ','. decrypt undoes the swap, Base64-decodes,
 * AES-decrypts with no padding mode and reads the bytes as UTF-8. Both directions share
 * getKeyBytes, so they always use the same key bytes.
 */
package com.melnolin.gPhone.widget;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class MelnolinEncryptor {
    /**
     * Public and mutable: both directions read it on every call, so a change affects all later
     * calls from every caller; only its first 16 UTF-8 bytes are used.
     */
    public static String KEY = "0123456701234567";

    public static String encrypt(String value) {
        String output = "";
        try {
            byte[] raw = value.getBytes("UTF-8");
            byte[] key = getKeyBytes(KEY);
            byte[] result = encrypt(raw, key, key);
            // NO_WRAP keeps the Base64 text on one line, so no newline ends up inside the swapped
            // string.
            output = Base64.encodeToString(result, Base64.NO_WRAP);

            output = ReplaceCharEncode(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String decrypt(String encrypted) {
        String output = "";
        try {
            String encDecoded = ReplaceCharDecode(encrypted);
            // DEFAULT decoding also accepts the unwrapped text that encrypt produces.
            byte[] enc = Base64.decode(encDecoded, Base64.DEFAULT);
            byte[] key = getKeyBytes(KEY);
            byte[] result = decrypt(enc, key, key);
            output = new String(result, "UTF-8");
            output = new String(output);
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that cannot be read is passed on as a failure, not as empty data.
            throw new IllegalArgumentException("cannot decrypt the reply", e);
        }
        return output;
    }


    /**
     * Always returns exactly 16 bytes, the AES-128 key size: a shorter key is padded with zero
     * bytes at the end and a longer one is cut after byte 16, so a 20-byte key loses its last 4
     * bytes.
     */
    private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {
        byte[] keyBytes = new byte[16];
        byte[] parameterKeyBytes = key.getBytes("UTF-8");
        System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
                Math.min(parameterKeyBytes.length, keyBytes.length));
        return keyBytes;
    }

    /**
     * Replaces '+' with '-', '/' with '_' and '=' with ',', one character per pass, so "ab+/="
     * becomes "ab-_,". Each source character sits inside a character class, so '+' is matched
     * literally. The two sets share no character, so a later pass never rewrites an earlier pass's
     * output and ReplaceCharDecode reverses it exactly.
     */
    private static String ReplaceCharEncode(String src) {
        int i;
        String srcChar, dstChar;
        String srcList = "+/=";
        String dstList = "-_,";
        i = 0;
        while (i < 3) {
            srcChar = srcList.substring(i, i + 1);
            dstChar = dstList.substring(i, i + 1);
            String instr = src;
            StringBuffer sb = new StringBuffer();
            Pattern p = Pattern.compile("[" + srcChar + "]");
            Matcher m = p.matcher(instr);
            while (m.find()) {
                m.appendReplacement(sb, dstChar);
            }
            m.appendTail(sb);
            src = sb.toString();
            i++;
        }
        return src;
    }

    private static byte[] encrypt(byte[] clear, byte[] skey, byte[] skeyiv) {
        byte[] encrypted = clear;
        try {
            Cipher localCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec localKey = new SecretKeySpec(skey, "AES");
            localCipher.init(Cipher.ENCRYPT_MODE, localKey);
            encrypted = localCipher.doFinal(clear);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Mirror of ReplaceCharEncode that restores '+', '/' and '=' before Base64 decoding; a lone
     * '-' inside the brackets is a literal, not a range.
     */
    private static String ReplaceCharDecode(String src) {
        int i;
        String srcChar, dstChar;
        String srcList = "-_,";
        String dstList = "+/=";
        i = 0;
        while (i < 3) {
            srcChar = srcList.substring(i, i + 1);
            dstChar = dstList.substring(i, i + 1);
            String instr = src;
            StringBuffer sb = new StringBuffer();
            Pattern p = Pattern.compile("[" + srcChar + "]");
            Matcher m = p.matcher(instr);
            while (m.find()) {
                m.appendReplacement(sb, dstChar);
            }
            m.appendTail(sb);
            src = sb.toString();
            i++;
        }
        return src;
    }

    private static byte[] decrypt(byte[] encrypted, byte[] skey, byte[] skeyiv) throws
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException,
            BadPaddingException, NoSuchProviderException {
        // With NoPadding, doFinal needs an input whose length is a multiple of the 16-byte block
        // and returns output of the same length as the input.
        Cipher localCipher = Cipher.getInstance("AES/ECB/NoPadding");
        SecretKeySpec localKey = new SecretKeySpec(skey, "AES");
        localCipher.init(Cipher.DECRYPT_MODE, localKey);
        byte[] decrypted = localCipher.doFinal(encrypted);
        return decrypted;
    }
}
