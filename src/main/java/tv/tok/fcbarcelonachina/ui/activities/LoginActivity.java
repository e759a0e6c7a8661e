/*
 * Reads a name from the login form and rejects a blank one with a short message. Otherwise it
 * hands the name to the session and closes.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.fcbarcelonachina.AppConfig;

/**
 * Signs the user in with a user name, which is saved on the device.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText name = (EditText) findViewById(R.id.login_name);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming happens first, so a name made only of spaces counts as missing, and "
                // fan " becomes "fan".
                String user = name.getText().toString().trim();
                if (user.isEmpty()) {
                    Toast.makeText(LoginActivity.this, R.string.login_name_missing, Toast.LENGTH_SHORT).show();
                    return;
                }
                AppConfig.session.signIn(LoginActivity.this, user);
                // Finishing returns to the screen that started the login.
                finish();
            }
        });
    }

}
