/*
 * Watches a folder tree for files that are written, created or moved in. The base observer covers
 * the root, and one anonymous FileObserver per subfolder covers the rest; these are made at
 * startWatching and again whenever a folder appears later. Every event goes through onFolderEvent,
 * which builds the full path, adds new folders to the watch and checks other files with
 * AppsHelper.isHarmful and the ignored list in ApplicationPrefs. stopWatching stops the root and
 * every folder observer and drops them.
 */
package com.example.grapgame.antivirus.helpers;

import android.content.Context;
import android.os.FileObserver;

import com.example.grapgame.antivirus.interfaces.ThreatDetectedCallback;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches a folder and every folder below it, folders made later included. A file written,
 * created or moved in there that AppsHelper finds harmful, and whose name is not ignored, goes to
 * the callback, and a notification tells the user.
 */
public class RecursiveFileObserver extends FileObserver {
    /**
     * A single write can raise CREATE, MODIFY and CLOSE_WRITE, and each event is checked
     * separately.
     */
    private static final int MASK = CREATE | MODIFY | CLOSE_WRITE | MOVED_TO;

    private final String path;
    private final ThreatDetectedCallback callback;
    private final Context context;
    // FileObserver stops when it is garbage collected, so the folders' observers are kept here.
    private final List<FileObserver> folderObservers = new CopyOnWriteArrayList<>();

    public RecursiveFileObserver(String path, ThreatDetectedCallback callback, Context context) {
        super(path, MASK);
        this.path = path;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void startWatching() {
        super.startWatching();
        // Walks the existing tree once, attaching an observer to each subfolder at any depth.
        watchFoldersIn(new File(path));
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
        for (FileObserver observer : folderObservers) {
            observer.stopWatching();
        }
        // Clearing the list lets a later startWatching build it again without stopped observers
        // left in it.
        folderObservers.clear();
    }

    private void watchFoldersIn(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                watch(file);
            }
        }
    }

    private void watch(File folder) {
        FileObserver observer = new FileObserver(folder.getAbsolutePath(), MASK) {
            @Override
            public void onEvent(int event, String name) {
                onFolderEvent(event, folder, name);
            }
        };
        // Observers can be added from the event thread when folders appear while stopWatching
        // iterates. The copy-on-write list keeps that iteration from failing.
        folderObservers.add(observer);
        observer.startWatching();
        // Recurses into the new folder, so depth is limited only by the tree itself.
        watchFoldersIn(folder);
    }

    @Override
    public void onEvent(int event, String name) {
        onFolderEvent(event, new File(path), name);
    }

    private void onFolderEvent(int event, File folder, String name) {
        // An event with no name has no file to resolve, so nothing is checked.
        if (name == null) {
            return;
        }
        File file = new File(folder, name);
        if (file.isDirectory()) {
            // Only a folder that is created or moved in gets an observer. Other events on folders
            // are dropped, and folders never reach isHarmful.
            if ((event & (CREATE | MOVED_TO)) != 0) {
                watch(file);
            }
            return;
        }
        try {
            if (!AppsHelper.getInstance().isHarmful(file)) {
                return;
            }
            String[] ignoredIssues = ApplicationPrefs.getIgnoredIssues(context);
            // Ignored issues are matched by file name alone, so ignoring x.apk silences every file
            // of that name in any folder. While nothing is ignored the array is null, and every
            // harmful file is reported.
            if (ignoredIssues == null || !Arrays.asList(ignoredIssues).contains(file.getName())) {
                callback.onThreatDetected(file);
                NotificationUtils.newInstance(context).showGeneralNotification(file.getName());
            }
        } catch (Exception e) {
            // A failure in the check, the callback or the notification is printed and dropped, and
            // later events are still handled.
            e.printStackTrace();
        }
    }
}
