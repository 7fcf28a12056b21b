package com.dorravex.System;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录加密与签名 (the login requests 001002/001020: "sign", "loginName", "loginPwd"). The backend
 * holds the same APP_SECRET and checks/decrypts with the same steps:
 * <ul>
 * <li>jnisign(context, timestamp) = lower-case hex of HMAC-SHA256, key = APP_SECRET (UTF-8),
 * message = packageName + "&" + timestamp (UTF-8), e.g. "com.dorravex.OAConnect&1500000000000";
 * the request sends the same timestamp string as "timestamp".</li>
 * <li>jniencrypt(text, context) = Base64 (NO_WRAP) of IV + AES/CBC/PKCS5Padding(text UTF-8),
 * key = the first 16 bytes of SHA-256(APP_SECRET), IV = 16 random bytes. To read it: Base64
 * decode, the first 16 bytes are the IV, decrypt the rest.</li>
 * </ul>
 */
public class jniEncryptInterface {

    public static final String APP_SECRET = "OAConnect-login-secret-v1";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static jniEncryptInterface instance;
    private final SecureRandom random = new SecureRandom();

    public static synchronized jniEncryptInterface getInstance() {
        if (instance == null) {
            instance = new jniEncryptInterface();
        }
        return instance;
    }

    /**
     * 请求签名 of the timestamp for this app.
     */
    public String jnisign(Context context, String timestamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(UTF8), "HmacSHA256"));
            byte[] sign = mac.doFinal((context.getPackageName() + "&" + timestamp).getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : sign) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 账号/密码加密 for the login request.
     */
    public String jniencrypt(String text, Context context) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(APP_SECRET.getBytes(UTF8));
            byte[] key = new byte[16];
            System.arraycopy(digest, 0, key, 0, 16);
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal((text == null ? "" : text).getBytes(UTF8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
