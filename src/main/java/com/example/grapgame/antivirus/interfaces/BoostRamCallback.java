/*
 * Callback through which the RAM boost and the junk clean report their progress (0 to 100) and
 * their end, on the main thread.
 */
package com.example.grapgame.antivirus.interfaces;

public interface BoostRamCallback {
    void onProgressUpdate(int progress);

    void onComplete();
}
