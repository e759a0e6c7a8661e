/*
 * Inflates view_navigationbar and treats each direct child as one item whose index is its
 * position. A tap asks the OnItemSelectedListener, and only a true answer moves the selection, so
 * the listener can refuse a section. setSelectedIndex also lets the host set the selection
 * directly.
 */
package tv.tok.fcbarcelonachina.ui.sharedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cat.fcbarcelona.FCBChina.R;

/**
 * The four sections of the app: home, match, videos and stats. A tap asks the listener and selects
 * the item when it agrees.
 */
public class NavigationBar extends LinearLayout {

    private OnItemSelectedListener listener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_navigationbar, this);
        // Indices are fixed here; children added later get no click handler.
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener nothing is selected on tap. Example: a tap on the third
                    // child passes 2, and a true answer selects only that child.
                    if (listener != null && listener.onItemSelected(index)) {
                        setSelectedIndex(index);
                    }
                }
            });
        }
    }

    /**
     * Selects the item at index; -1 selects none.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is reset, so at most one stays selected; any index outside 0 to the
            // child count minus one clears them all.
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        boolean onItemSelected(int index);
    }

}
