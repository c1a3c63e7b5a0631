package com.example.grapgame.antivirus.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.example.grapgame.antivirus.interfaces.CheckWifiSpeedCallback;
import com.example.grapgame.antivirus.models.WifiSpeedUpdateModel;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

/**
 * Runs a download speed test and reports the progress percentage and transfer rate in bits to the
 * callback.
 */
public class CheckWifiSpeedAsyncTask extends AsyncTask<Void, WifiSpeedUpdateModel, Void> {
    private CheckWifiSpeedCallback callback;

    public CheckWifiSpeedAsyncTask(CheckWifiSpeedCallback callback) {
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected Void doInBackground(Void... voids) {
        SpeedTestSocket speedTestSocket = new SpeedTestSocket();
        // The listener calls back on the speed-test library's own threads, not on the UI thread.
        // Once the task is cancelled the download stops at its next step and nothing more is
        // reported.
        speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {
            @Override // fr.bmartel.speedtest.inter.ISpeedTestListener
            public void onProgress(float percent, SpeedTestReport report) {
                if (isCancelled()) {
                    speedTestSocket.forceStopTask();
                    return;
                }
                Log.d("SpeedTest", percent + ": " + report.getTransferRateBit());
                WifiSpeedUpdateModel model = new WifiSpeedUpdateModel(percent, report.getTransferRateBit());
                // Each library progress event is wrapped in a model and published, which hands it
                // to this task's own progress handler on the UI thread.
                publishProgress(model);
            }

            @Override // fr.bmartel.speedtest.inter.ISpeedTestListener
            public void onCompletion(SpeedTestReport report) {
                Log.d("SpeedTest", report.getTransferRateBit().toPlainString());
                if (!isCancelled())
                    CheckWifiSpeedAsyncTask.this.callback.onTestComplete(report.getTransferRateBit());
            }

            @Override // fr.bmartel.speedtest.inter.ISpeedTestListener
            public void onError(SpeedTestError speedTestError, String errorMessage) {
                Log.d("SpeedTest", speedTestError.name() + ": " + errorMessage);
                if (!isCancelled())
                    CheckWifiSpeedAsyncTask.this.callback.onError(errorMessage);
            }
        });
        speedTestSocket.startDownload(System.getProperty("speedtest.download.url", "http://2.testdebit.info/fichiers/1Mo.dat"));
        // Returns as soon as the test is started; completion and errors reach the callback later
        // through the listener.
        return null;
    }

    @Override // android.os.AsyncTask
    protected void onProgressUpdate(WifiSpeedUpdateModel... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded, since each call carries a single update.
        this.callback.onProgressUpdate(values[0].getPercent(), values[0].getSpeed());
    }
}
