package app.core.common.util.locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language chosen on the settings page ("stblanguagepref"/"stblanguageis") to a
 * Context; with no choice stored the Context is returned as it is.
 */
public class LocaleWrapper {

    public static Context wrap(Context context) {
        String langCode = context.getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE).getString("stblanguageis", "");
        if (langCode.isEmpty())
            return context;
        return wrap(context, langCode);
    }

    public static Context wrap(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
