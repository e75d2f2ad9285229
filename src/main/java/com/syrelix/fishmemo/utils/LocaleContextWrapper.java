/*
 * Switches the app's locale from a code such as "en" or a five-character code whose country sits
 * in characters 3–4. It sets the JVM default and writes the locale into the context's resource
 * configuration, then returns a wrapper around the same context. getLocale reads the current
 * locale by the route that fits the API level.
 */
package com.syrelix.fishmemo.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper setLocale(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale sysLocale = getLocale(config);

        Log.d("bd", "language: " + language + ", sysLocale.getLanguage(): " + sysLocale.getLanguage());

        // language needs at least two characters, or substring throws. For example, "pt-BR" gives
        // "pt" and "BR", and "en" gives "en" with an empty country. The character at index 2 is
        // never checked, and any length other than 5 drops the country.
        String lang = language.substring(0, 2);
        String country = (language.length() == 5) ? language.substring(3, 5) : "";
        Locale locale = new Locale(lang, country);
        // This changes the default for the whole process, not only for this context.
        Locale.setDefault(locale);
        setConfigLocale(config, locale);

        // Applies the edited configuration to the context's Resources, so lookups through that
        // context use the new locale.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        return new LocaleContextWrapper(context);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration config) {
        // API 24 and above exposes a locale list, and the first entry is taken. Older versions
        // read the single deprecated field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getLocaleApi24(config);
        } else {
            return getLocaleLegacy(config);
        }
    }

    @SuppressWarnings("deprecation")
    public static void setConfigLocale(Configuration config, Locale locale) {
        config.locale = locale;
    }

    /*
     * API 24 support
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocaleApi24(Configuration config) {
        return config.getLocales().get(0);
    }

    /*
     * Legacy support
     */
    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config) {
        return config.locale;
    }
}
