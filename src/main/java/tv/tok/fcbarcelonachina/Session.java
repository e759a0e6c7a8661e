/*
 * Keeps the signed-in user's name under the key user of a private preferences file named session,
 * and mirrors it in the user field. The field reflects what was saved only after load has run, as
 * AppConfig.getSession does.
 */
package tv.tok.fcbarcelonachina;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user, kept in the app's preferences.
 */
public class Session {

    /**
     * The signed-in user's name, or null while nobody has signed in.
     */
    public String user;

    public boolean requiresLogin() {
        return user == null;
    }

    /**
     * Reads the saved user.
     */
    void load(Context context) {
        user = preferences(context).getString("user", null);
    }

    /**
     * Saves the user's name and signs the user in.
     */
    public void signIn(Context context, String name) {
        preferences(context).edit().putString("user", name).apply();
        // apply saves in the background, so the field is set at once rather than read back.
        user = name;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

}
