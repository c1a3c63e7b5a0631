/*
 * Shows the findings that arrive as a serialized list in the intent, through
 * ScanResultsForUserAdapter, with this activity as the row callback. Ignore stores the finding's
 * title in ApplicationPrefs and removes the row. Resolve either opens a system screen or deletes a
 * file in place. The adapter and the removal code share the same results list, so changing that
 * list and notifying the adapter keeps the rows in step.
 */
package com.example.grapgame.antivirus.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.adapters.ScanResultsForUserAdapter;
import com.example.grapgame.antivirus.helpers.ApplicationPrefs;
import com.example.grapgame.antivirus.helpers.AppsHelper;
import com.example.grapgame.antivirus.interfaces.IgnoreResolveCallback;
import com.example.grapgame.antivirus.models.ScanResultsForUserModel;

import java.util.List;

/**
 * Lists the scan's findings that ScanDeviceActivity passed on. Ignore remembers a finding by its
 * title and drops its row; Resolve acts by the finding's action.
 */
public class ScanResultsForUserActivity extends AppCompatActivity implements IgnoreResolveCallback {
    private List<ScanResultsForUserModel> results;
    private ScanResultsForUserAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_results_for_user);
        // The cast is unchecked. The extra must be a Serializable List of ScanResultsForUserModel
        // stored under this exact key.
        results = (List<ScanResultsForUserModel>) getIntent().getSerializableExtra("SCAN_RESULT_FOR_USER_PASS_KEY");
        adapter = new ScanResultsForUserAdapter(this, results, this);
        ((ListView) findViewById(R.id.results_lv)).setAdapter(adapter);
    }

    @Override
    public void onIgnoreClicked(ScanResultsForUserModel model) {
        // The title is stored here, while RecursiveFileObserver compares ignored entries to file
        // names. An ignore therefore affects the watcher only when the title equals the file name.
        ApplicationPrefs.addToIgnoredIssues(this, model.getTitle());
        removeRow(model);
    }

    @Override
    public void onResolveClicked(ScanResultsForUserModel model) {
        // Switching on an enum calls ordinal(), so a finding with no action would throw here.
        switch (model.getResolveActions()) {
            case SETTINGS_DEBUG:
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                break;
            case SETTINGS_UNKNOWN_SOURCE:
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                break;
            case APP_UNINSTALL:
                // The row stays after this, because the uninstall screen's result is not waited
                // for.
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + model.getAppPackageName())));
                break;
            case FILE_DELETE:
                // Deletion is the only action done here rather than on a system screen, so it is
                // the only one that can remove its row straight away, and only when it succeeded.
                boolean isSuccessful = AppsHelper.getInstance().deleteFile(model.getFilePath());
                Toast.makeText(this, isSuccessful ? "Action successful" : "Action unsuccessful", Toast.LENGTH_SHORT).show();
                if (isSuccessful)
                    removeRow(model);
                break;
        }
    }

    private void removeRow(ScanResultsForUserModel model) {
        // This removes by equals from the list the adapter shows, and the notify call redraws the
        // rows.
        results.remove(model);
        adapter.notifyDataSetChanged();
    }
}
