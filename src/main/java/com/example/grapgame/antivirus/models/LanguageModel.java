package com.example.grapgame.antivirus.models;

/**
 * A language as the list shows it, with the locale code it sets.
 */
public class LanguageModel {
    private String name;
    private String localeCode;

    public LanguageModel(String name, String localeCode) {
        this.name = name;
        this.localeCode = localeCode;
    }

    public String getName() {
        return name;
    }

    public String getLocaleCode() {
        return localeCode;
    }
}
