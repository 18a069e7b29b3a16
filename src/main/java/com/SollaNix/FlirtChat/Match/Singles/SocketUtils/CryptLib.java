package com.SollaNix.FlirtChat.Match.Singles.SocketUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5 for the chat socket's "event" messages: the key is the SHA-256 of the key
 * text, the iv the bytes of the 16-character iv text, and the cipher text travels as Base64.
 */
public class CryptLib {

    private final Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public synchronized String encryptSimple(String text, String key, String iv) throws GeneralSecurityException {
        init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public synchronized String decryptSimple(String text, String key, String iv) throws GeneralSecurityException {
        init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private void init(int mode, String key, String iv) throws GeneralSecurityException {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
    }
}
