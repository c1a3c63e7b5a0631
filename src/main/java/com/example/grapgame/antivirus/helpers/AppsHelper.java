/*
 * Gathers data about installed and running apps, kills processes, and scans storage for flagged
 * files. Each app becomes an AppInfoModel filled from PackageManager. getHarmfulFiles walks a
 * directory tree and calls isHarmful on each file. isHarmful reads the file's text through
 * getStringFromFile and convertStreamToString, then looks for listed markers. The matches build up
 * in the instance list toReturn, so each scan should use a fresh instance, which getInstance
 * gives.
 */
package com.example.grapgame.antivirus.helpers;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.models.AppInfoModel;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppsHelper {


    /**
     * Shared by every recursive getHarmfulFiles call, so repeated scans on one instance keep
     * adding to the same list.
     */
    private List<File> toReturn;

    public AppsHelper() {
        toReturn = new ArrayList<>();
    }

    public static AppsHelper getInstance(){
        return new AppsHelper();
    }
    /**
     * Skips this app and system apps. Name, icon or size errors for one package are logged, and
     * that app is still listed with whatever fields were set before the error.
     */
    public List<AppInfoModel> getInstalledApps(Context context) {
        List<AppInfoModel> res = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(context.getPackageName()))
                continue;
            // FLAG_SYSTEM is bit 0, so masking gives exactly 1 for system apps and 0 for the rest.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
                continue;
            AppInfoModel app = new AppInfoModel();
            app.setPackageName(packageInfo.packageName);
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, 0);
                if (ai != null) {
                    String name = pm.getApplicationLabel(ai).toString();
                    app.setAppName(name);
                } else {
                    app.setAppName("unknown");
                }
                Drawable icon = context.getPackageManager().getApplicationIcon(packageInfo.packageName);
                if (icon != null) {
                    app.setAppIcon(icon);
                } else {
                    app.setAppIcon(context.getResources().getDrawable(R.mipmap.ic_app_icon_missing));
                }
                File myApk = new File(context.getPackageManager()
                        .getApplicationInfo(packageInfo.packageName, 0).publicSourceDir);
                // Integer division rounds down: a 5,500,000-byte APK gives 5,500,000 / 1,048,576 =
                // 5, shown as "5 MB", and any APK under 1 MB shows "0 MB".
                app.setSize(myApk.length() / (1024 * 1024) + " MB");
            } catch (Exception e) {
                e.printStackTrace();
            }
            res.add(app);

        }
        return res;
    }
    public List<AppInfoModel> getAllRunningApps(Context context) {
        List<AppInfoModel> appsList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // The window ends now and starts 1000 * 1000 ms, about 16.7 minutes, earlier.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    // Keyed by last-used time, so when two entries share a timestamp the later one
                    // replaces the earlier.
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null) {
                    mySortedMap.isEmpty();
                }
            }
        } else {
            PackageManager apkPm = context.getApplicationContext().getPackageManager();
            // Below Lollipop, running processes come from the process library. A process whose
            // package lookup fails is logged and skipped.
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess pr : processes) {
                try {
                    AppInfoModel infoModel = new AppInfoModel();
                    // The appId field holds the process id, which killApps later signals.
                    infoModel.setAppId(pr.pid);
                    ApplicationInfo applicationinfo = apkPm.getApplicationInfo(pr.getPackageName(), 0);
                    infoModel.setPackageName(pr.getPackageName());
                    infoModel.setAppIcon(context.getPackageManager().getApplicationIcon(pr.getPackageName()));
                    String name = apkPm.getApplicationLabel(applicationinfo).toString();
                    infoModel.setAppName(name);
                    File myApk = new File(applicationinfo.publicSourceDir);
                    infoModel.setSize(context.getString(R.string.app_size_place_holder, (myApk.length() / (1024 * 1024))));
                    appsList.add(infoModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return appsList;
    }
    /**
     * For each model, first asks the system to kill the package's background processes, then kills
     * and signals the process whose id is stored in appId. Returns at once if the activity service
     * is missing.
     */
    public void killApps(Context context, List<AppInfoModel> toBeKilled) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        for (int i = 0; i < toBeKilled.size(); i++) {
            am.killBackgroundProcesses(toBeKilled.get(i).getPackageName());
            android.os.Process.killProcess(toBeKilled.get(i).getAppId());
            android.os.Process.sendSignal(toBeKilled.get(i).getAppId(), android.os.Process.SIGNAL_KILL);
        }
    }
    /**
     * An app counts as sideloaded when the package manager reports a null or empty installer. Any
     * non-empty installer name counts as a store install.
     */
    public List<AppInfoModel> getNonPlayStoreApps(Context context, List<AppInfoModel> allRunningApp) {
        List<AppInfoModel> temp = new ArrayList<>();
        for (AppInfoModel appToCheck : allRunningApp) {
            final String installer = context.getPackageManager()
                    .getInstallerPackageName(appToCheck.getPackageName());
            boolean fromPlayStore = (!TextUtils.isEmpty(installer));
            if (!fromPlayStore) {
                temp.add(appToCheck);
            }
        }
        return temp;
    }

    /**
     * Depth-first walk. A directory whose listing returns null (unreadable or not a directory)
     * adds nothing. The returned list is the shared toReturn field, not a copy.
     */
    public List<File> getHarmfulFiles(File dir) {
        File listFile[] = dir.listFiles();
        if(listFile!=null)
        {
            for (int i=0; i < listFile.length; i++)
            {
                if (listFile[i].isDirectory())
                {
                    getHarmfulFiles(listFile[i]);
                }
                else
                {
                    // The name check ignores case, so "RUN.BAT" matches too.
                    if(listFile[i].getName().toLowerCase().endsWith(".bat"))
                    {
                        toReturn.add(listFile[i]);
                    }
                    try
                    {
                        // A .bat file is already in, whatever its text holds.
                        if(!toReturn.contains(listFile[i]) && isHarmful(listFile[i]))
                        {
                            toReturn.add(listFile[i]);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Tells whether a file holds any listed marker; only files under 100000 bytes are read.
     */
    public boolean isHarmful(File file) throws Exception {
        String path = file.getAbsolutePath();
        // Files of 100000 bytes or more return false without being opened.
        if(file.length()<100000)
        {
            String text = getStringFromFile(path);
            // Only the first marker goes through getDecrptedSignature before matching. The rest
            // are matched as written.
            return text.contains(UtilHelpers.getDecrptedSignature("X5O!P%@AP[4\\PQX54(P^)9CC)9}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*"))
                    || text.contains("69630e4574ec6798239b091cda43dca0")
                    || text.contains("b6a76a206fcac39a8098839fc4213512")
                    || text.contains("acb4b8e824dce9602cc223f205e1db74")
                    || text.contains("35cfe70f113d63e820bf02b6f261355b")
                    || text.contains("49a3961735da7372a1d7988038868630")
                    || text.contains("28839774bde845c6d8deb8591f633970")
                    || text.contains("104cc42fd91a2cefc435ccf7dc0580e6")
                    || text.contains("d943f2d0593261251a2ca7487dcbc7ab")
                    || text.contains("9066643779ceb4c239de62420e982a97")
                    || text.contains("2565346807a87c3b149a5f66fb9ee7dc")
                    || text.contains("8ea80c6ec7067ca1570caff5dd08d180");
        }
        return false;
    }

    /**
     * Reads line by line and ends each line with "\n", so the original line endings, including
     * "\r", are lost. A marker that spans a line break only matches if it uses "\n". Bytes are
     * decoded with the platform default charset.
     */
    public  String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }


    public String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        // try-with-resources closes the stream even if reading throws.
        try (FileInputStream fin = new FileInputStream(fl)) {
            return convertStreamToString(fin);
        }
    }

    /**
     * These calls only ask the runtime to finalize and collect. The runtime may ignore them.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Returns false if the path does not exist or cannot be removed, such as a non-empty
     * directory.
     */
    public boolean deleteFile(String path) {
        return new File(path).delete();

    }
}
