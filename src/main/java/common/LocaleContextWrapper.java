/*
 * Supplies a context whose resources use the device's default locale. wrap copies the current
 * configuration, changes only its locale and builds a new context from the copy, so the caller's
 * own configuration stays untouched.
 */
package common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives the screens a base context whose configuration uses the device's default locale.
 */
public class LocaleContextWrapper extends ContextWrapper {

    /**
     * Private, so the only way to get an instance is through wrap.
     */
    private LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context context) {
        // Copies the configuration, so setting the locale below does not change the object that
        // the resources hand out.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.getDefault());
        return new LocaleContextWrapper(context.createConfigurationContext(config));
    }
}
