/*
 * Drives LoginActivity to check that a blank name is refused with a toast, and that a real name is
 * saved in the AppConfig session and ends the login.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cat.fcbarcelona.FCBChina.R;
import tv.tok.fcbarcelonachina.AppConfig;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void refusesAnEmptyNameAndSavesAGivenOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(AppConfig.getSession(context));
        assertTrue(AppConfig.session.requiresLogin());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = (EditText) login.findViewById(R.id.login_name);
        View button = login.findViewById(R.id.login_button);
        // A single space counts as no name: the activity stays open and shows the missing-name
        // toast.
        name.setText(" ");
        button.performClick();
        assertFalse(login.isFinishing());
        assertEquals(login.getString(R.string.login_name_missing), ShadowToast.getTextOfLatestToast());

        name.setText("fan");
        button.performClick();
        assertTrue(login.isFinishing());
        // After saving, getSession returns the stored user and the session no longer requires a
        // login.
        assertEquals("fan", AppConfig.getSession(context).user);
        assertFalse(AppConfig.session.requiresLogin());
    }

}
