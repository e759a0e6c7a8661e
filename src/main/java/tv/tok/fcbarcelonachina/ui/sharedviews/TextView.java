/*
 * Subclass of AppCompatTextView that only passes each of the three standard view constructors on;
 * CustomAppBarView and MatchBar cast their text views to it.
 */
package tv.tok.fcbarcelonachina.ui.sharedviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view.
 */
public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
