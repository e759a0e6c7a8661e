/*
 * Holds app-wide settings and state in public static fields that any class may read or overwrite,
 * with no locking. getSession reloads the shared Session from the preferences on each call and
 * returns it only when a user is saved. The log helpers pass messages to Android's Log at info,
 * error or debug level.
 */
package tv.tok.fcbarcelonachina;

import android.content.Context;
import android.util.Log;

import tv.tok.fcbarcelonachina.lightstreamer.Match;

/**
 * Settings and state shared by the whole app.
 */
public class AppConfig {

    /**
     * The language of the dates shown by the app.
     */
    public static String language = "zh";

    /**
     * The address of the Lightstreamer server.
     */
    public static String lightstreamerServerAddress = "http://localhost:8080";

    /**
     * The adapter set of the Lightstreamer server.
     */
    public static String lightstreamerAdapterSet = "DEFAULT";

    /**
     * The first live match of the last matches update, or null when none is live.
     */
    public static Match liveMatch;

    /**
     * The match of the match screen on show.
     */
    public static Match currentMatch;

    /**
     * The session; its user is null while nobody has signed in.
     */
    public static Session session = new Session();

    /**
     * Loads the saved user: the session, or null when nobody has signed in.
     */
    public static Session getSession(Context context) {
        session.load(context);
        // A null result means nobody has signed in; the shared session field is reloaded either
        // way.
        return session.requiresLogin() ? null : session;
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

}
