// Stand-in for the Lingver library (not served here): keeps the chosen app locale in preferences
// and applies it to the default locale and the app's resources.
package com.yariksoffice.lingver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import java.util.Locale;

public class Lingver {

    private static final String PREFERENCES = "lingver";
    private static final String LANGUAGE_TAG = "language_tag";
    private static Lingver instance;

    private final SharedPreferences preferences;
    private Locale locale;

    private Lingver(Application application) {
        preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String tag = preferences.getString(LANGUAGE_TAG, null);
        locale = tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /**
     * Applies the locale once, to the default locale and the application's resources; unlike
     * Lingver, registers no activity lifecycle or configuration-change callbacks to re-apply it.
     */
    public static Lingver init(Application application) {
        instance = new Lingver(application);
        instance.apply(application);
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver.init(Application) has not been called");
        }
        return instance;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    public void setLocale(Context context, Locale locale) {
        this.locale = locale;
        preferences.edit().putString(LANGUAGE_TAG, locale.toLanguageTag()).apply();
        apply(context);
    }

    private void apply(Context context) {
        Locale.setDefault(locale);
        update(context.getResources());
        update(context.getApplicationContext().getResources());
    }

    private void update(Resources resources) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
