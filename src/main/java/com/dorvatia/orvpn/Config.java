/*
 * Holds the app's shared settings (the package id, the API and public-IP addresses and the
 * customer id) plus two helpers: a hex MD5 digest and a one-button alert dialog.
 */
package com.dorvatia.orvpn;

import android.app.AlertDialog;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Config {
    public static final String BUNDLE_ID = "com.dorvatia.orvpn";
    /**
     * Not final, so callers can point the app at another server; Launch.start sets both addresses
     * to its local server.
     */
    public static String SERVER_API1 = "http://localhost:8080/";
    public static String PUBLIC_IP_API = "https://api.ipify.org/?format=json";
    public static String CID = "1";
    public static final String LicenseKey = "";

    public static String AppID() {
        return BUNDLE_ID;
    }

    public static String MD5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters;
            // with no MD5 provider the result is an empty string.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static void alertView(String title, String message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }
}
