/*
 * Loads the bundled font from the app's assets, building a new Typeface on each call.
 */
package com.example.grapgame.antivirus.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class AppFount {

    public static Typeface getFount(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/appfont.otf");
    }
}
