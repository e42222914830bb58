/*
 * RSA-encrypts data with a public key embedded as Base64 X.509 text. encryptToBase64 turns a
 * string into bytes, then encryptWithDefaultKey parses the embedded key on every call. encrypt
 * then runs a single doFinal and the result is Base64-encoded. Failures end as null bytes or an
 * empty string rather than as thrown exceptions, except from parsePublicKey.
 */
package com.jalvavo.newcleaner.applock.utils;

import android.util.Base64;

import com.jalvavo.basemodule.log.Logger;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {

    /**
     * Base64 of an X.509 SubjectPublicKeyInfo. The embedded line breaks are accepted by
     * Base64.DEFAULT decoding in parsePublicKey.
     */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA24yKf56hsjogM+fMxF9L\n" +
                    "xiKzbdo61Hjys3CVA6UHu/pY1Blms7lCrUsWuiEAp7xzetj0OpKPsgyGVMlFT2nS\n" +
                    "yXU6aBUyAulpKP7DILC+/Dd27iJ9Pwj/5KG+7EgRjz0viVYnUd8VPvOpLGXBDAej\n" +
                    "OQ6z/R0GGyY37/QhpLspAIbHzq7pk4pudCcqtw3BZF0L+h/xkehKWIBfmW4ksDWg\n" +
                    "xs6Z/Ot2hQvEYCFL7doTKB0npG4ck1GKQZxdqG3Y7FysieVIM6Bye1FhOL5+gkE/\n" +
                    "quVVs98auDGVpMpJNyeGXjwMw3fLflMHnxnZiD7L0bcEkIlg/PJhLII9i/loXOyk\n" +
                    "ZQIDAQAB";

    /**
     * The same algorithm name is used for both the Cipher and the KeyFactory.
     */
    private static String ALGORITHM = "RSA";

    /**
     * A single doFinal call with no chunking, so the content must fit in one RSA block for the
     * key. Any exception is printed and null is returned.
     */
    public static byte[] encrypt(byte[] content, PublicKey publicKey) {
        byte[] cipherText = null;
        try {
            final Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            cipherText = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherText;
    }

    public static String encryptToBase64(String pwd) {
        try {
            // getBytes uses the platform default charset. A null pwd, or null from encrypt, throws
            // inside this try and ends as an empty string.
            byte[] cipherText = RsaUtils.encryptWithDefaultKey(pwd.getBytes());
            // Base64.DEFAULT wraps lines and adds a trailing newline, so the text is not a single
            // line.
            return Base64.encodeToString(cipherText, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.error(e.getMessage());
            e.printStackTrace();
            return "";
        }
    }


    public static byte[] encryptWithDefaultKey(byte[] recontent) throws Exception {
        //利用公钥对信息进行加密

        byte[] encrypted = encrypt(recontent, parsePublicKey(PUBLIC_KEY));

        return encrypted;
    }

    /**
     * Maps three failures to a plain Exception with a Chinese message: no such algorithm, invalid
     * public key, and empty key data. Malformed Base64 raises IllegalArgumentException, which none
     * of the catches handle, so it propagates unchanged.
     */
    public static PublicKey parsePublicKey(String key) throws Exception {
        try {
            byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey publicKey = keyFactory.generatePublic(keySpec);
            return publicKey;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }
}
