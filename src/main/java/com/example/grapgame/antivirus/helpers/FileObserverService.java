/*
 * Watches external storage in the background and shows an overlay alert when a threat is reported.
 * onStartCommand creates the RecursiveFileObserver on a new thread, with this service as the
 * callback, and promotes the service to the foreground. onThreatDetected may run on the watcher's
 * thread, so it only posts the file to a main-thread Handler. That Handler adds the overlay,
 * stores the file in toDeleteFile and binds the buttons. onClick then ignores or deletes that file
 * and removes the overlay. onCreate must run before any threat report, because it builds the
 * Handler, view and layout parameters.
 */
package com.example.grapgame.antivirus.helpers;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.interfaces.ThreatDetectedCallback;

import java.io.File;

public class FileObserverService extends Service implements ThreatDetectedCallback,View.OnClickListener {

    private Handler mHandler;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public static final String TAG = "FileObserverService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: Service Started");
        final File sdcard = Environment.getExternalStorageDirectory();
        // The watcher is built, and startForeground called, on this new thread rather than the
        // main thread.
        performOnBackgroundThread(() -> {
            App.getInstance().fileObserver = new RecursiveFileObserver(sdcard.getAbsolutePath(), this, this);
            App.getInstance().fileObserver.startWatching();
            startForeground(1000, NotificationUtils.getForegroundNotification(this, "AntiVirus"));
        });
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    /**
     * Starts a new unpooled thread on each call and returns it already started.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: Service Destroyed");
        // The watcher and an alert on screen go with the service.
        if (App.getInstance().fileObserver != null)
            App.getInstance().fileObserver.stopWatching();
        if (threatAlertDialog.getParent() != null)
            mWindowManager.removeView(threatAlertDialog);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Shows the threat alert overlay on the main thread
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Adding the same view while it is still shown throws, so a second alert
                    // before the first is dismissed is dropped and only logged, and the buttons
                    // keep acting on the file that the alert shows.
                    mWindowManager.addView(threatAlertDialog, params);
                    toDeleteFile = (File) msg.obj;
                    initView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        threatAlertDialog = inflater.inflate(R.layout.dialog_threat_alert, null);
        // TYPE_PHONE draws the alert above other apps. FLAG_NOT_FOCUSABLE keeps key input going to
        // the app underneath.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

    }

    private WindowManager mWindowManager;
    private View threatAlertDialog;
    private WindowManager.LayoutParams params;
    private File toDeleteFile;
    @Override
    public void onThreatDetected(File file) {
        // Message what is 0 and obj is the file. handleMessage casts obj back to File.
        mHandler.obtainMessage(0,file).sendToTarget();
    }

    private void initView()
    {
        ((TextView)threatAlertDialog.findViewById(R.id.description_tv)).setText(toDeleteFile.getName());
        ((TextView)threatAlertDialog.findViewById(R.id.file_path_tv)).setText(toDeleteFile.getAbsolutePath());
        threatAlertDialog.findViewById(R.id.ignore_btn).setOnClickListener(this);
        threatAlertDialog.findViewById(R.id.resolve_btn).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ignore_btn)
        {
            // Only the file name is recorded, not its full path.
            ApplicationPrefs.addToIgnoredIssues(this,toDeleteFile.getName());
        }
        else if(v.getId() == R.id.resolve_btn)
        {
            // Deletes by absolute path. The toast reports whether File.delete returned true.
            boolean isSuccessful = AppsHelper.getInstance().deleteFile(toDeleteFile.getAbsolutePath());
            if (isSuccessful)
                Toast.makeText(this, "Action successful", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "Action unsuccessful", Toast.LENGTH_SHORT).show();
        }
        // Either button closes the alert, so the same view can be added again for the next threat.
        if (threatAlertDialog != null) {
            mWindowManager.removeView(threatAlertDialog);
        }
    }
}
