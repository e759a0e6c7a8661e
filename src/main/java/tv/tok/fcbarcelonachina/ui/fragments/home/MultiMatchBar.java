/*
 * Shows one match bar per page in a pager, with a row of underline views below that marks the
 * current page. setMatchArray replaces the array, makes the adapter rebuild every page and
 * rebuilds the underlines. Visibility depends on the count: with no matches neither the pager nor
 * the underline row is shown, with one match only the pager is shown, and with more both are
 * shown. The selected underline gets activeColor and the rest inactiveColor, updated by the page
 * change listener as the user swipes. A tap on a page is passed to OnMatchClickListener with the
 * match at that position.
 */
package tv.tok.fcbarcelonachina.ui.fragments.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.ui.sharedviews.MatchBar;

public class MultiMatchBar extends FrameLayout {

    /**
     * Read from the MultiMatchBar styled attributes, defaulting to white and gray.
     */
    private int activeColor;
    private int inactiveColor;

    private ViewPager pager;
    private LinearLayout underlineContainer;
    /**
     * One view per match, index-aligned with matches; rebuilt by updateUnderlines and null until
     * it first runs.
     */
    private View[] underlines;

    private Context context;

    private Match[] matches;

    private MatchPagerAdapter adapter;

    private OnMatchClickListener listener;

    public MultiMatchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MultiMatchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MultiMatchBar(Context context) {
        super(context);
        init(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context, AttributeSet attrs) {

        this.context = context;

        if (attrs != null) {
            // The defaults match the no-attributes branch below.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiMatchBar, 0, 0);
            activeColor = a.getColor(R.styleable.MultiMatchBar_activeColor, Color.WHITE);
            inactiveColor = a.getColor(R.styleable.MultiMatchBar_inactiveColor, Color.GRAY);
            a.recycle();
        }
        else {
            activeColor = Color.WHITE;
            inactiveColor = Color.GRAY;
        }

        // Inflated without a parent, then added as this frame's child by addView.
        View view = inflate(context, R.layout.view_multi_matchbar, null);
        pager = (ViewPager) view.findViewById(R.id.multi_matchbar_viewpager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            // Keeps the underline highlight in step with swipes.
            public void onPageSelected(int position) {setUnderlinePage(position);}
            public void onPageScrollStateChanged(int state) {}
        });

        underlineContainer = (LinearLayout) view.findViewById(R.id.multi_matchbar_underline_container);

        adapter = new MatchPagerAdapter();
        pager.setAdapter(adapter);

        addView(view);

    }

    public void setMatchArray(Match[] matches) {

        this.matches = matches;
        // getItemPosition returns POSITION_NONE, so this makes the pager drop and recreate every
        // page.
        adapter.notifyDataSetChanged();
        underlineContainer.removeAllViews();

        // INVISIBLE rather than GONE, so the pager and the underline row keep their space in the
        // layout.
        if (this.matches == null || this.matches.length == 0) {
            pager.setVisibility(INVISIBLE);
            underlineContainer.setVisibility(INVISIBLE);
        }
        else if (this.matches.length == 1) {
            pager.setVisibility(VISIBLE);
            underlineContainer.setVisibility(INVISIBLE);
            updateUnderlines();
        }
        else {
            pager.setVisibility(VISIBLE);
            underlineContainer.setVisibility(VISIBLE);
            updateUnderlines();
        }

    }

    private void updateUnderlines() {

        underlines = new View[matches.length];

        float density = getResources().getDisplayMetrics().density;
        // Sizes in dp turned into pixels; at density 2.0 the line is 10 px high with 4 px margins.
        // Width MATCH_PARENT with weight 1 makes the lines share the row equally.
        int lineHeight = (int) (5 * density);
        int margins = (int) (2 * density);
        int selectedPage = 0;

        for (int i = 0; i <= matches.length - 1; i++) {
            View line = new View(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, lineHeight, 1);
            lp.setMargins(margins, margins, margins, margins);
            line.setLayoutParams(lp);
            underlineContainer.addView(line);
            underlines[i] = line;
            // No break, so the last live match wins; with live flags [false, true, true] the page
            // is 2, and with none live it is 0.
            if (matches[i].live) {selectedPage = i;}
        }

        // Set directly because the pager reports no page change when it is already on
        // selectedPage.
        setUnderlinePage(selectedPage);
        pager.setCurrentItem(selectedPage, true);

    }

    private void setUnderlinePage(int activePage) {
        for (int i = 0; i <= underlines.length - 1; i ++) {
            View line = underlines[i];
            if (i == activePage) {
                line.setBackgroundColor(activeColor);
            }
            else {
                line.setBackgroundColor(inactiveColor);
            }
        }
    }

    public void setListener(OnMatchClickListener listener) {
        this.listener = listener;
    }

    private class MatchPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {return (matches != null ? matches.length : 0);}

        @Override
        public boolean isViewFromObject(View view, Object object) {return view == object;}

        @Override
        public int getItemPosition(Object object) {return POSITION_NONE;}

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MatchBar matchBar = new MatchBar(context);
            matchBar.setMatch(matches[position]);
            matchBar.setListener(new MatchBar.OnMatchClickListener() {
                @Override
                public void onMatchClicked(Match match) {
                    if (listener != null) {
                        // Reads the array by position at tap time and ignores the match passed in
                        // by MatchBar.
                        listener.onMatchClicked(matches[position]);
                    }
                }
            });
            container.addView(matchBar);
            return matchBar;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the MatchBar views themselves, as the identity test in isViewFromObject
            // expects.
            container.removeView((View) object);
        }

    }

    public interface OnMatchClickListener {
        void onMatchClicked(Match match);
    }

}
