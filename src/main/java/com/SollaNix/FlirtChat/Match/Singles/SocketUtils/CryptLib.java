package com.SollaNix.FlirtChat.Match.Singles.SocketUtils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 for the chat socket's "event" messages: the key is the SHA-256 of the key
 * text, the iv the bytes of the 16-character iv text, and the cipher text travels as Base64.
 */
public class CryptLib {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    /**
     * Both methods are synchronized because they share one Cipher, and init must not interleave
     * with another call's doFinal.
     */
    public synchronized String encryptSimple(String text, String key, String iv) throws GeneralSecurityException {
        init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    public synchronized String decryptSimple(String text, String key, String iv) throws GeneralSecurityException {
        init(Cipher.DECRYPT_MODE, key, iv);
        // Base64.DEFAULT also accepts line-wrapped input, while encryptSimple writes a single line
        // with NO_WRAP.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), UTF_8);
    }

    private void init(int mode, String key, String iv) throws GeneralSecurityException {
        // Any key text gives a 32-byte digest. The iv text must come to exactly 16 bytes in UTF-8,
        // or init throws, and a non-ASCII character takes more than one byte.
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv.getBytes(UTF_8)));
    }
}
