/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key derived from
 * the app's signing certificate. getKeySpec hashes the signature with SHA and Base64-encodes the
 * digest. encrypt and decrypt both take the first 16 bytes of that text as the key and also as the
 * IV. Text from encrypt decodes with decrypt when both run in an app signed with the same
 * certificate. Ciphertext is passed around as Base64 text.
 */
package com.misavan.module.virus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    private static final String cypherInstance = "AES/CBC/PKCS5Padding";
    private static final int keySize = 128;
    private static final int pswdIterations = 10;

    public static String getKeySpec(Context ctx) {
        PackageInfo info;
        String key = null;
        try {
            String packageName = ctx.getApplicationContext().getPackageName();
            info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // If there are several signatures, each one overwrites key, so the digest of the last
            // one is used.
            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // A 20-byte SHA-1 digest encodes to 28 Base64 characters, and only the first 16 of
                // them end up in the AES key.
                key = new String(Base64.encode(md.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("Name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        // Returns null if any step fails; encrypt and decrypt then throw NullPointerException when
        // they call getBytes on it.
        return key;
    }

    public static String encrypt(Context context, String data) throws Exception {
        // 128 divided by 8 gives 16 bytes for AES-128; key text longer than that is cut off, and
        // shorter text fills only the front of the array.
        byte[] key = new byte[keySize / 8];
        byte[] temp = getKeySpec(context).getBytes("UTF-8");
        int i = (temp.length <= key.length) ? temp.length : key.length;
        System.arraycopy(temp, 0, key, 0, i);
        SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
        // IV
        Cipher ecipher = Cipher.getInstance(cypherInstance);
        IvParameterSpec ivspec = new IvParameterSpec(key);
        ecipher.init(Cipher.ENCRYPT_MODE, skeyspec, ivspec);

        // Uses the platform default charset here, while decrypt rebuilds the string as UTF-8.
        byte[] cleartext = data.getBytes();
        byte[] ciphertext = ecipher.doFinal(cleartext);
        return Base64.encodeToString(ciphertext, Base64.DEFAULT);
    }

    public static String decrypt(Context context, String data) throws Exception {
        // Expects Base64 as produced by encrypt; with a different key or altered data, doFinal
        // usually throws a padding exception.
        byte[] ciphertext = Base64.decode(data, Base64.DEFAULT);
        byte[] key = new byte[keySize / 8];
        byte[] temp = getKeySpec(context).getBytes("UTF-8");
        int i = (temp.length <= key.length) ? temp.length : key.length;
        System.arraycopy(temp, 0, key, 0, i);

        SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
        // IV
        Cipher dcipher = Cipher.getInstance(cypherInstance);
        // Uses the same 16 bytes as encrypt for the IV, which the first block needs in order to
        // decrypt correctly.
        IvParameterSpec ivspec = new IvParameterSpec(key);
        dcipher.init(Cipher.DECRYPT_MODE, skeyspec, ivspec);
        byte[] clearTextBytes = dcipher.doFinal(ciphertext);

        for (int j = 0; j < clearTextBytes.length; j++) {
        }
        return new String(clearTextBytes, "UTF-8");
    }
}
