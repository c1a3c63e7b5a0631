/*
 * Stores a product id and its item details as two strings in a private SharedPreferences file.
 * Each setter writes one key with apply(), and each getter returns the empty default when its key
 * was never written.
 */
package com.example.grapgame.antivirus.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the purchase the billing library reported; both values are "" until one is stored.
 */
public class AppPurchasesPrefs {
    private static final String PREFS_NAME = "app_purchases";
    private static final String PRODUCT_ID = "product_id";
    private static final String ITEM_DETAILS = "item_details";

    private SharedPreferences prefs;

    public AppPurchasesPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getProductId() {
        return prefs.getString(PRODUCT_ID, "");
    }

    public void setProductId(String productId) {
        // apply() writes to disk in the background, but the new value is visible to the next
        // getter at once.
        prefs.edit().putString(PRODUCT_ID, productId).apply();
    }

    public String getItemDetail() {
        return prefs.getString(ITEM_DETAILS, "");
    }

    public void setItemDetails(String itemDetails) {
        prefs.edit().putString(ITEM_DETAILS, itemDetails).apply();
    }
}
