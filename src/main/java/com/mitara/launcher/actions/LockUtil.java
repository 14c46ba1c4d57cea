/*
 * Derives the launcher's app-lock password hash and the settings key it is stored under. A
 * password is given a fixed prefix string, reduced to a decimal integer by SHA-1 and a four-byte
 * truncation, then MD5-hashed to lowercase hex. checkPassword recomputes that and compares it with
 * the value read from LauncherSettings. The settings key is itself the SHA-1 hex of a constant,
 * computed once and cached in a static field.
 */
package com.mitara.launcher.actions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.mitara.launcher.data.LauncherSettings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressLint("NewApi")
public class LockUtil {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final Charset ASCII = Charset.forName("US-ASCII");

    private static final String LAUNCHER_APP_LOCK_KEY = "launcher_app_lock_key";
    private static final String APP_LOCK_ENCRYPT_PREFIX = "app_lock_encrypt_prefix";
    private static final String ENCODE_MD5 = "MD5";
    private static final String ENCODE_SHA = "SHA-1";
    private static String encryptedKey = null;

    /**
     * Returns exactly the encoded bytes: the buffer's limit marks the end of the content, so
     * copying limit() bytes drops any spare capacity the encoder allocated.
     */
    private static byte[] encode(Charset charset, String s) {
        if (s == null) {
            return null;
        }
        ByteBuffer bb = charset.encode(CharBuffer.wrap(s));
        byte[] ret = new byte[bb.limit()];
        bb.get(ret);
        return ret;
    }

    public static byte[] toUtf8(String s) {
        return encode(UTF_8, s);
    }

    /**
     * Returns the decimal form of a non-negative int cut from the SHA-1 of the UTF-8 bytes, or
     * null if SHA-1 is unavailable.
     */
    public static String getSmallHash(String str) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(ENCODE_SHA);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        md.update(toUtf8(str));
        byte[] sha1 = md.digest();
        int val = getSmallHashFromSha1(sha1);
        return Integer.toString(val);
    }

    /**
     * Locked means a non-empty hash is stored, so a null or empty setting counts as unlocked.
     */
    public static boolean isLocked(Context context) {
        String pwd = getEncryptedPassword(context);
        return !TextUtils.isEmpty(pwd);
    }

    /**
     * A null or empty password encrypts to an empty string, which cannot match a stored non-empty
     * hash.
     */
    public static boolean checkPassword(Context context, String password) {
        String enttryptedPassword = encryptLauncherAppLockPassword(password);
        return enttryptedPassword.equals(getEncryptedPassword(context));
    }

    public static String getEncryptedPassword(Context context) {
        return LauncherSettings.readSetting(LockUtil.getLauncherAppLockKey(), null);
    }

    /**
     * Lazily computed on first use and then reused; every call computes the same hex string from
     * the same constant.
     */
    public static String getLauncherAppLockKey() {
        if (encryptedKey == null) {
            encryptedKey = encryptAppLockKey(LAUNCHER_APP_LOCK_KEY);
        }
        return encryptedKey;
    }

    private static String encryptAppLockKey(String pwd) {
        return encrypt(pwd, ENCODE_SHA);
    }

    /**
     * Prefixing before hashing means the stored value depends on both the prefix and the password;
     * the small hash's decimal string, not the raw password, is what goes into MD5.
     */
    public static String encryptLauncherAppLockPassword(String pwd) {
        String encrypted = "";
        if (!TextUtils.isEmpty(pwd)) {
            String masked = getSmallHash(APP_LOCK_ENCRYPT_PREFIX + pwd);
            encrypted = encrypt(masked, ENCODE_MD5);
        }
        return encrypted;
    }

    /**
     * Hashes the bytes of strSrc in the platform default charset, unlike getSmallHash, which uses
     * UTF-8. If encName names no supported algorithm, the stack trace is printed and strSrc is
     * returned unchanged.
     */
    public static String encrypt(String strSrc, String encName) {
        MessageDigest md;
        String strDes = strSrc;
        try {
            md = MessageDigest.getInstance(encName);
            md.reset();
            md.update(strSrc.getBytes());
            byte[] bt = md.digest();
            strDes = byte2hex(bt);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return strDes;
    }

    /**
     * Pads each byte to two lowercase hex digits: 0x0A gives "a", padded to "0a", and -1 masks to
     * 0xFF, giving "ff".
     */
    private static String byte2hex(byte[] byteCode) {
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteCode.length; i++) {
            if (Integer.toHexString(0xFF & byteCode[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString((0xFF & byteCode[i])));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteCode[i]));
            }
        }
        return md5StrBuff.toString();
    }

    /**
     * The low nibble of the last byte picks a start from 0 to 15, so the four bytes read end by
     * index 18. Example: last byte 0x3C gives offset 12, reading bytes 12 to 15. Masking the first
     * with 0x7f clears the sign bit, so the result is never negative.
     */
    static int getSmallHashFromSha1(byte[] sha1) {
        final int offset = sha1[19] & 0xf; // SHA-1 is 20 bytes long
        return ((sha1[offset] & 0x7f) << 24)
        | ((sha1[offset + 1] & 0xff) << 16)
        | ((sha1[offset + 2] & 0xff) << 8)
        | (sha1[offset + 3] & 0xff);
    }
}
