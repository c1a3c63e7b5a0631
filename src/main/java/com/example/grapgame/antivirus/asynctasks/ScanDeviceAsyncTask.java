/*
 * Scans the device on a background thread in stages: two device settings, then each installed
 * app's installer, then every file under external storage. Each step publishes a
 * ProgressUpdateModel, which onProgressUpdate passes to the callback on the UI thread, and a
 * random pause follows most steps. hasDetectedThreatYet only ever changes from false to true, and
 * its value rides along in every update. Flagged files collect in toReturn over the whole
 * recursive walk. The final ScanDeviceResultModel reaches the callback from onPostExecute, or from
 * onCancelled after cancellation. Instance fields hold per-run state, so an instance serves one
 * execution.
 */
package com.example.grapgame.antivirus.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.helpers.AppsHelper;
import com.example.grapgame.antivirus.helpers.DeviceSettingsHelper;
import com.example.grapgame.antivirus.helpers.UtilHelpers;
import com.example.grapgame.antivirus.interfaces.ScanDeviceCallback;
import com.example.grapgame.antivirus.models.AppInfoModel;
import com.example.grapgame.antivirus.models.ProgressUpdateModel;
import com.example.grapgame.antivirus.models.ScanDeviceResultModel;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ScanDeviceAsyncTask extends AsyncTask<Context, ProgressUpdateModel, ScanDeviceResultModel> {
    private ScanDeviceCallback callback;
    private boolean hasDetectedThreatYet;
    /**
     * Percentage reached by the most recent root-level entry, and files deeper inside that entry
     * are reported with this same value.
     */
    private float progressPercentage;
    /**
     * Shared result list: every recursive call adds to and returns this one list.
     */
    private List<File> toReturn = new ArrayList();
    /**
     * Progress share of each root-level storage entry, set on the first getHarmfulFiles call. For
     * example, 4 entries give 80 / 4 = 20 each.
     */
    private float factor = 0.0f;
    /**
     * Ensures that only the outermost call, on the storage root, sets factor and
     * rootDirectoryData.
     */
    private boolean isFirstCall = true;
    private List<File> rootDirectoryData = new ArrayList();

    public ScanDeviceAsyncTask(ScanDeviceCallback callback) {
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override // android.os.AsyncTask
    protected ScanDeviceResultModel doInBackground(Context... contexts) {
        Context context = contexts[0];
        // The first update is sent at 0%, before any check has run.
        publishProgress(new ProgressUpdateModel(0.0f, context.getString(R.string.scanning_system_settings), false));
        waitHere();
        boolean usbDebuggingEnabled = DeviceSettingsHelper.getInstance().isUsbDebuggingEnabled(context);
        // USB debugging alone marks a threat, and the raw value is also kept for the result.
        this.hasDetectedThreatYet = usbDebuggingEnabled;
        publishProgress(new ProgressUpdateModel(0.0f, context.getString(R.string.checking_developer_options), this.hasDetectedThreatYet));
        waitHere();
        boolean installFromUnknownSources = DeviceSettingsHelper.getInstance().isInstallationFromUnknownSourcesEnabled(context);
        // Keeps the flag sticky, so a false result here never clears a threat found earlier.
        if (!this.hasDetectedThreatYet) {
            this.hasDetectedThreatYet = installFromUnknownSources;
        }
        publishProgress(new ProgressUpdateModel(0.0f, context.getString(R.string.checking_application_settings), this.hasDetectedThreatYet));
        waitHere();
        List<AppInfoModel> installedApps = AppsHelper.getInstance().getInstalledApps(context);
        List<AppInfoModel> potentiallyHarmfulApps = new ArrayList<>();
        // Applications take the first 20% of the progress, files the remaining 80%
        float factor = 20.0f / installedApps.size();
        // With 50 apps the factor is 0.4, so app i reports i * 0.4 and the last one reports 19.6.
        // With no apps the loop does not run.
        for (int i = 0; i < installedApps.size(); i++) {
            String installerPackageName = context.getPackageManager().getInstallerPackageName(installedApps.get(i).getPackageName());
            // An app with no recorded installer is counted as a threat and listed among the
            // potentially harmful apps in the result.
            if (TextUtils.isEmpty(installerPackageName)) {
                this.hasDetectedThreatYet = true;
                potentiallyHarmfulApps.add(installedApps.get(i));
            }
            publishProgress(new ProgressUpdateModel(i * factor, context.getString(R.string.scanning_applications) + installedApps.get(i).getAppName(), this.hasDetectedThreatYet));
            waitHere();
        }
        // The recursive file walk starts at the external storage root.
        List<File> infectedFiles = getHarmfulFiles(context, Environment.getExternalStorageDirectory());
        return new ScanDeviceResultModel(usbDebuggingEnabled, installFromUnknownSources, potentiallyHarmfulApps, infectedFiles);
    }

    private void waitHere() {
        try {
            // Pauses for 0 to 499 ms.
            Thread.sleep(new Random().nextInt(500));
        } catch (InterruptedException e) {
            // An interruption is only logged, and the scan carries on.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override // android.os.AsyncTask
    protected void onProgressUpdate(ProgressUpdateModel... values) {
        super.onProgressUpdate(values);
        // Only the first value of each batch is forwarded.
        this.callback.onProgressUpdate(values[0]);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(ScanDeviceResultModel result) {
        super.onPostExecute(result);
        // This runs on the UI thread only when the task was not cancelled.
        this.callback.onDeviceScanComplete(result);
    }

    /**
     * A cancelled scan still reports completion once, passing a result that may be null, so
     * callers must handle null. The base method would also run onCancelled(), which reports
     * again, so it is not called.
     */
    @Override // android.os.AsyncTask
    protected void onCancelled(ScanDeviceResultModel result) {
        this.callback.onDeviceScanComplete(result);
    }

    @Override // android.os.AsyncTask
    protected void onCancelled() {
        super.onCancelled();
        this.callback.onDeviceScanComplete(null);
    }

    private List<File> getHarmfulFiles(Context context, File f) {
        // listFiles gives null for a non-directory or on an I/O error, and the call then returns
        // toReturn unchanged.
        File[] allFiles = f.listFiles();
        if (allFiles != null) {
            if (this.isFirstCall) {
                this.factor = 80.0f / allFiles.length;
                this.rootDirectoryData = Arrays.asList(allFiles);
                this.isFirstCall = false;
            }
            for (int i = 0; i < allFiles.length; i++) {
                File file = allFiles[i];
                // Only the root-level entries match here, so progress advances only as the walk
                // reaches each top-level entry. With a factor of 20, root entry 2 reports 20 + 20
                // * 2 = 60.
                for (int index = 0; index < this.rootDirectoryData.size(); index++) {
                    if (this.rootDirectoryData.get(index).equals(file)) {
                        this.progressPercentage = 20.0f + (this.factor * i);
                        publishProgress(new ProgressUpdateModel(this.progressPercentage, context.getString(R.string.scanning_files), this.hasDetectedThreatYet));
                    }
                }
                if (file.isDirectory()) {
                    // The return value is ignored because the recursive call adds to the same
                    // toReturn list.
                    getHarmfulFiles(context, file);
                } else {
                    try {
                        String filePath = file.getAbsolutePath();
                        // Files of 100000 bytes or more are not read, but they are still reported
                        // as scanned.
                        if (file.length() < 100000) {
                            String fileContent = getStringFromFile(filePath);
                            // Flag the file if it contains the test signature or any known malware hash
                            if (fileContent.contains(UtilHelpers.getDecrptedSignature("X5O!P%@AP[4\\PQX54(P^)9CC)9}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*")) || fileContent.contains("69630e4574ec6798239b091cda43dca0") || fileContent.contains("b6a76a206fcac39a8098839fc4213512") || fileContent.contains("acb4b8e824dce9602cc223f205e1db74") || fileContent.contains("35cfe70f113d63e820bf02b6f261355b") || fileContent.contains("49a3961735da7372a1d7988038868630") || fileContent.contains("28839774bde845c6d8deb8591f633970") || fileContent.contains("104cc42fd91a2cefc435ccf7dc0580e6") || fileContent.contains("d943f2d0593261251a2ca7487dcbc7ab") || fileContent.contains("9066643779ceb4c239de62420e982a97") || fileContent.contains("2565346807a87c3b149a5f66fb9ee7dc") || fileContent.contains("8ea80c6ec7067ca1570caff5dd08d180")) {
                                this.toReturn.add(file);
                                this.hasDetectedThreatYet = true;
                            }
                        }
                        publishProgress(new ProgressUpdateModel(this.progressPercentage, "Scanning Files\n" + file.getName(), this.hasDetectedThreatYet));
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        return this.toReturn;
    }

    private String convertStreamToString(InputStream is) throws Exception {
        // Uses the platform default charset and appends "\n" after every line, so CRLF line
        // endings become LF and a final newline is always added.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the underlying stream.
        reader.close();
        return sb.toString();
    }

    private String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        // try-with-resources closes the stream even when reading throws.
        try (FileInputStream fin = new FileInputStream(fl)) {
            return convertStreamToString(fin);
        }
    }
}
