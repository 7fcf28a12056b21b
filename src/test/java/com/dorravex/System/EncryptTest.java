/*
 * Checks Encrypt and jniEncryptInterface under Robolectric, which supplies the Android Base64
 * class and the application context they need. Encrypt must hide the plain text, give a different
 * output on each call, decrypt back to the input, and turn null or never-encrypted input into an
 * empty string. The login sign and the field encryption are recomputed here with the JDK's Mac and
 * Cipher, so the app's output must match that scheme byte for byte.
 */
package com.dorravex.System;

import android.util.Base64;

import com.dorravex.System.Encrypt.Encrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * Encrypt (stored password and cookies) and the login's jniEncryptInterface, checked the way the
 * backend checks them.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptTest {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Test
    public void encryptRoundTrip() {
        String plain = "JSESSIONID=abc; 密码=p@ss";
        String stored = Encrypt.encrypt(plain);
        assertFalse(stored.contains("abc"));
        // Two encryptions of the same text must differ, so Encrypt cannot be deterministic.
        assertNotEquals(stored, Encrypt.encrypt(plain));
        assertEquals(plain, Encrypt.decrypt(stored));
        // Null encrypts to something that decrypts to the empty string, and input that was never
        // encrypted also decrypts to empty instead of throwing.
        assertEquals("", Encrypt.decrypt(Encrypt.encrypt(null)));
        assertEquals("", Encrypt.decrypt("not-encrypted"));
    }

    @Test
    public void signIsHmacOfPackageAndTimestamp() throws Exception {
        String timestamp = "1500000000000";
        String sign = jniEncryptInterface.getInstance().jnisign(RuntimeEnvironment.getApplication(), timestamp);

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jniEncryptInterface.APP_SECRET.getBytes(UTF8), "HmacSHA256"));
        // The signed message is the package name, an ampersand, then the timestamp exactly as
        // passed.
        byte[] expected = mac.doFinal(("com.dorravex.OAConnect&" + timestamp).getBytes(UTF8));
        StringBuilder hex = new StringBuilder();
        for (byte b : expected) {
            // Each byte becomes two lowercase hex digits, and the mask stops negative bytes from
            // sign-extending, so the 32-byte MAC gives 64 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        assertEquals(hex.toString(), sign);
        // The timestamp is part of the signed message, so changing only its last digit must change
        // the sign.
        assertNotEquals(sign, jniEncryptInterface.getInstance().jnisign(RuntimeEnvironment.getApplication(), "1500000000001"));
    }

    @Test
    public void loginFieldsDecryptWithTheSharedSecret() throws Exception {
        String encrypted = jniEncryptInterface.getInstance().jniencrypt("13800000000", RuntimeEnvironment.getApplication());

        // The expected layout is unwrapped Base64 of a 16-byte IV followed by AES-CBC ciphertext,
        // under a key made of the first 16 bytes of SHA-256 over APP_SECRET, which is AES-128.
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        byte[] key = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(jniEncryptInterface.APP_SECRET.getBytes(UTF8)), 0, key, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
        assertEquals("13800000000", new String(cipher.doFinal(in, 16, in.length - 16), UTF8));
    }
}
