/*
 * Supplies defaults that fragments override to tell the hosting screen their title, whether back
 * is allowed and whether login is needed. Also provides hooks for being hidden and shown again.
 */
package tv.tok.fcbarcelonachina.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments that MainActivity shows: what its app bar shows for them and the content
 * they were opened for.
 */
public class BaseFragment extends Fragment {

    /**
     * The app bar's title, or null for none.
     */
    public String getTitle(Context context) {
        return null;
    }

    /**
     * By default, back is allowed and no login is required.
     */
    public boolean allowsBack() {
        return true;
    }

    public boolean requiresLogin() {
        return false;
    }

    /**
     * The "contentId" argument, or null.
     */
    public String getContentId() {
        Bundle args = getArguments();
        // Returns null when the fragment was created without arguments or the arguments lack the
        // key.
        return (args != null) ? args.getString("contentId") : null;
    }

    /**
     * Called when the fragment is shown again from the history.
     */
    public void onShow() {}

    /**
     * Called when another fragment replaces this one.
     */
    public void onHide() {}

}
