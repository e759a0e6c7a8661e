/*
 * Builds the app bar by inflating view_appbar into itself and wiring its two controls in the
 * constructor. A back tap goes to the OnBackListener when one is set, and a login tap starts
 * LoginActivity from the view's context. The setters let the hosting screen show or enable back,
 * set the title and show or hide the login control.
 */
package tv.tok.fcbarcelonachina.ui.sharedviews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.fcbarcelonachina.ui.activities.LoginActivity;

/**
 * The app's bar: a back control, the title and a login control that opens the login screen.
 */
public class CustomAppBarView extends FrameLayout {

    private final View back;
    /**
     * The app's own TextView from this package, as the cast in the constructor uses it.
     */
    private final TextView title;
    private final View login;
    private OnBackListener listener;

    public CustomAppBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_appbar, this);
        back = findViewById(R.id.app_bar_back);
        title = (TextView) findViewById(R.id.appbar_title);
        login = findViewById(R.id.appbar_login);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener, or after it is given null, are ignored.
                if (listener != null) {
                    listener.onBackClicked();
                }
            }
        });
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });
    }

    public void setBackVisible(boolean visible) {
        // INVISIBLE keeps back's space, so the title does not shift when back is hidden.
        back.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setBackEnabled(boolean enabled) {
        back.setEnabled(enabled);
    }

    public void setListener(OnBackListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setLoginRequired(boolean required) {
        // Unlike back, the login control uses GONE and frees its space when not required.
        login.setVisibility(required ? VISIBLE : GONE);
    }

    public interface OnBackListener {
        void onBackClicked();
    }

}
