/*
 * Shows a fixed list of languages and, on a tap, changes the app's locale and restarts from
 * SplashActivity. getLanguagesList builds display names paired with locale codes, a
 * LanguagesAdapter renders them in a ListView, and onItemClick reads the tapped model back from
 * the adapter. setLocale changes both the default Locale and the base context's resource
 * configuration before the restart, so the new screens resolve strings in the chosen language.
 */
package com.example.grapgame.antivirus.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.adapters.LanguagesAdapter;
import com.example.grapgame.antivirus.models.LanguageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageSelectionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);

        ListView languageLv = findViewById(R.id.languages_lv);
        List<LanguageModel> languages = getLanguagesList();
        languageLv.setAdapter(new LanguagesAdapter(this, languages));
        languageLv.setOnItemClickListener(this);
    }

    private void setLocale(String lang) {
        // Locale.setDefault changes the process-wide default, affecting formatting everywhere, not
        // just resources.
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // updateConfiguration replaces only the base context's resources; screens already drawn
        // keep their text, which is why onItemClick restarts the task afterwards.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    private List<LanguageModel> getLanguagesList() {
        // The order here is the order shown on screen; onItemClick reads items through the
        // adapter, so reordering or adding entries needs no other change.
        List<LanguageModel> languageModels = new ArrayList<>();
        languageModels.add(new LanguageModel("Arabic", "ar"));
        languageModels.add(new LanguageModel("Bulgarian", "bg"));
        languageModels.add(new LanguageModel("Catalan", "ca"));
        languageModels.add(new LanguageModel("Chinese", "zh"));
        languageModels.add(new LanguageModel("Croatian", "hr"));
        languageModels.add(new LanguageModel("Czech", "cs"));
        languageModels.add(new LanguageModel("Dutch", "nl"));
        languageModels.add(new LanguageModel("English", "en"));
        languageModels.add(new LanguageModel("French", "fr"));
        languageModels.add(new LanguageModel("German", "de"));
        languageModels.add(new LanguageModel("Greek", "el"));
        // "iw" and "in" are the older ISO codes for Hebrew and Indonesian that Java's Locale has
        // historically used, so resource lookups match them.
        languageModels.add(new LanguageModel("Hebrew", "iw"));
        languageModels.add(new LanguageModel("Hindi", "hi"));
        languageModels.add(new LanguageModel("Hungarian", "hu"));
        languageModels.add(new LanguageModel("Indonesian", "in"));
        languageModels.add(new LanguageModel("Italian", "it"));
        languageModels.add(new LanguageModel("Japanese", "ja"));
        languageModels.add(new LanguageModel("Korean", "ko"));
        languageModels.add(new LanguageModel("Latvian", "lv"));
        languageModels.add(new LanguageModel("Lithuanian", "lt"));
        languageModels.add(new LanguageModel("Norwegian", "nb"));
        languageModels.add(new LanguageModel("Polish", "pl"));
        languageModels.add(new LanguageModel("Portuguese", "pt"));
        languageModels.add(new LanguageModel("Romanian", "ro"));
        languageModels.add(new LanguageModel("Russian", "ru"));
        languageModels.add(new LanguageModel("Serbian", "sr"));
        languageModels.add(new LanguageModel("Slovak", "sk"));
        languageModels.add(new LanguageModel("Slovenian", "sl"));
        languageModels.add(new LanguageModel("Spanish", "es"));
        languageModels.add(new LanguageModel("Swedish", "sv"));
        languageModels.add(new LanguageModel("Thai", "th"));
        languageModels.add(new LanguageModel("Turkish", "tr"));
        languageModels.add(new LanguageModel("Ukrainian", "uk"));
        return languageModels;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item comes from the adapter at the tapped position, so the cast holds only while
        // LanguagesAdapter returns LanguageModel objects.
        LanguageModel languageModel = (LanguageModel) adapterView.getAdapter().getItem(position);

        setLocale(languageModel.getLocaleCode());
        Intent intent = new Intent(this, SplashActivity.class);
        // CLEAR_TASK with NEW_TASK drops every existing activity, so the whole app is rebuilt from
        // SplashActivity under the new locale and back cannot return to screens in the old
        // language.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
