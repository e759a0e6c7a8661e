package tv.tok.fcbarcelonachina.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Resolves colour resources.
 */
public class ColorResolver {

    /**
     * The colour of the resource id, as an ARGB int.
     */
    public static int resolve(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

}
