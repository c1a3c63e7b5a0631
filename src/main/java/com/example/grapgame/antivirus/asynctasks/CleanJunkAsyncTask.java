/*
 * Walks the external storage tree on a background thread and deletes matching files, reporting
 * progress to a BoostRamCallback on the main thread. Each top-level entry is passed to the
 * recursive clean, which carries down a flag saying whether a .thumbnails folder has already been
 * entered. Folders are only descended into and are never deleted.
 */
package com.example.grapgame.antivirus.asynctasks;

import android.os.AsyncTask;
import android.os.Environment;

import com.example.grapgame.antivirus.interfaces.BoostRamCallback;

import java.io.File;

/**
 * Deletes the junk under external storage: files named *.tmp or *.log, and the files inside
 * folders named .thumbnails. Progress goes from 0 to 100 over the storage's top-level entries.
 */
public class CleanJunkAsyncTask extends AsyncTask<Void, Integer, Void> {
    private BoostRamCallback callback;

    public CleanJunkAsyncTask(BoostRamCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        publishProgress(0);
        // listFiles returns null when the root is missing or unreadable. In that case only 0 is
        // reported before onComplete.
        File[] entries = Environment.getExternalStorageDirectory().listFiles();
        if (entries != null) {
            for (int i = 0; i < entries.length && !isCancelled(); i++) {
                clean(entries[i], false);
                // Progress counts top-level entries, not files. With 4 entries each step adds 25,
                // however many files one folder holds.
                publishProgress((i + 1) * 100 / entries.length);
            }
        }
        return null;
    }

    private void clean(File file, boolean inThumbnails) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Once a folder named .thumbnails is entered, the flag stays true for every
                    // level below it, so a/.thumbnails/b/c.jpg is deleted as well.
                    clean(child, inThumbnails || file.getName().equals(".thumbnails"));
                }
            }
        } else {
            // Lower-casing makes APP.LOG match. Only the suffix counts, so app.log.txt is kept.
            String name = file.getName().toLowerCase();
            if (inThumbnails || name.endsWith(".tmp") || name.endsWith(".log")) {
                file.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onComplete();
    }
}
