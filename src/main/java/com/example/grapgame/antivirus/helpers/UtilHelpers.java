/*
 * Small static helpers: status bar tinting, an MD5 hex digest of a string, and the character swap
 * applied to the stored signature before matching.
 */
package com.example.grapgame.antivirus.helpers;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UtilHelpers {
    /**
     * Does nothing below Lollipop, where setStatusBarColor is not available.
     */
    public static void setStatusBarColor(Activity context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
             window.setStatusBarColor(ContextCompat.getColor(context, colorId));
        }
    }

    /**
     * Hashes the string's bytes in the default charset. Returns an empty string if MD5 is
     * unavailable.
     */
    public final static String getMD5(String data) {
        try {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(data.getBytes());
            byte[] digest = mdEnc.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aDigest : digest) {
                // Masking with 0xFF makes the byte unsigned: byte -1 becomes 255, which gives
                // "ff".
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Restores the garbled signature by swapping the substituted characters back
    public static  String getDecrptedSignature(String EICAR_SIGNATURE_GARBLED)
    {
        // Replaces every '9' and every 'Q' in the input, not just the substituted ones.
        return EICAR_SIGNATURE_GARBLED.replace('9','7').replace('Q','Z');
    }
}
