/*
 * Turns the API's encrypted replies back into JSON text, using a fixed AES key and IV held as
 * string constants.
 */
package com.dorvatia.orvpn;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    private static final String KEY = "orvpn-api-key-16";
    private static final String IV = "orvpn-api-iv-16b";

    //The API's reply is the Base64 text of the JSON, encrypted with AES/CBC/PKCS5Padding.
    public static String decryptRemote(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Each constant is 16 ASCII characters, so its UTF-8 bytes give a 128-bit key and the
            // 16-byte IV that CBC needs.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("ORVPN_TAG", "decryptRemote: ", e);
            return "";
        }
    }
}
