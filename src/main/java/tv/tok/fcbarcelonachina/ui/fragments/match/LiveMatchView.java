/*
 * Builds three match views, points them all at one match key and places them in a tabbed ViewPager
 * whose tab titles come from string resources. The views are created once and kept by the adapter,
 * so paging only attaches and detaches them. start and stop reach all three views whether or not
 * their page is on screen.
 */
package tv.tok.fcbarcelonachina.ui.fragments.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cat.fcbarcelona.FCBChina.R;

/**
 * A live match as tabbed pages: summary, teams and commentary, each following the same match key.
 * Created in code only, because the constructor takes the key.
 */
@SuppressLint("ViewConstructor")
public class LiveMatchView extends FrameLayout {

    private MatchSummaryView summaryView;
    private MatchTeamsView teamsView;
    private MatchCommentaryView commentaryView;

    public LiveMatchView(@NonNull Context context, String matchKey) {
        super(context);

        summaryView = new MatchSummaryView(context);
        teamsView = new MatchTeamsView(context);
        commentaryView = new MatchCommentaryView(context);

        // The keys are set before the views are handed to the pager, so each page already has its
        // match when it is first attached.
        summaryView.setMatchKey(matchKey);
        teamsView.setMatchKey(matchKey);
        commentaryView.setMatchKey(matchKey);

        LayoutInflater.from(context).inflate(R.layout.fragment_match_live, this, true);

        ViewPager pager = (ViewPager) findViewById(R.id.match_live_pager);
        // pages and titles are parallel arrays: titles[i] labels pages[i], so both must keep the
        // same length and order.
        pager.setAdapter(new PagesAdapter(
                new View[] { summaryView, teamsView, commentaryView },
                new int[] { R.string.match_tab_summary, R.string.match_tab_teams, R.string.match_tab_commentary }));
        ((TabLayout) findViewById(R.id.match_live_tabs)).setupWithViewPager(pager);
    }

    /**
     * Starts all three pages together. start and stop are not tied to paging, and a page scrolled
     * out of range is only detached.
     */
    public void start() {
        summaryView.start();
        teamsView.start();
        commentaryView.start();
    }

    public void stop() {
        summaryView.stop();
        teamsView.stop();
        commentaryView.stop();
    }

    private class PagesAdapter extends PagerAdapter {

        private View[] pages;
        private int[] titles;

        private PagesAdapter(View[] pages, int[] titles) {
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getContext().getString(titles[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added back each time its page returns. This works because
            // destroyItem has already removed it from the container, and a View can have only one
            // parent.
            container.addView(pages[position]);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
