/*
 * Runs a RAM boost on a background thread. It lists the running apps through AppsHelper, then
 * kills them one at a time so that progress can move forward with each app, and finally asks
 * AppsHelper to free memory. AsyncTask passes each progress value and the end to the
 * BoostRamCallback on the main thread. The callback given to the constructor is used without a
 * null check.
 */
package com.example.grapgame.antivirus.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.example.grapgame.antivirus.helpers.AppsHelper;
import com.example.grapgame.antivirus.interfaces.BoostRamCallback;
import com.example.grapgame.antivirus.models.AppInfoModel;

import java.util.Collections;
import java.util.List;

/**
 * Kills the running apps one by one, then frees memory, reporting progress 0 to 100: the apps
 * cover 0-90 and freeing memory the rest.
 */
public class BoostRamAsyncTask extends AsyncTask<Context, Integer, Void> {
    private BoostRamCallback callback;

    public BoostRamAsyncTask(BoostRamCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Context... context) {
        AppsHelper appsHelper = AppsHelper.getInstance();
        publishProgress(0);
        List<AppInfoModel> runningApps = appsHelper.getAllRunningApps(context[0]);
        for (int i = 0; i < runningApps.size() && !isCancelled(); i++) {
            appsHelper.killApps(context[0], Collections.singletonList(runningApps.get(i)));
            // Integer math maps app i of n onto 1 to 90. With 7 apps the third gives 3*90/7 = 38
            // and the last gives exactly 90. An empty list skips the loop, so there is no division
            // by zero and progress goes straight from 0 to 100.
            publishProgress((i + 1) * 90 / runningApps.size());
        }
        // This still runs when the loop stopped early on cancel. In that case AsyncTask calls
        // onCancelled instead of onPostExecute, so onComplete is not reported.
        appsHelper.freeMemory();
        publishProgress(100);
        return null;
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
