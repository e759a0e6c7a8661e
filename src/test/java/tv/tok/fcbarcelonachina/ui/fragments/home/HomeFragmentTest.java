/*
 * Tests HomeFragment inside a plain FragmentActivity fed by a TestHost. The test class is the
 * fragment's HomeListener and records the last match id and article selection in fields, so taps
 * can be checked after performClick. The first test follows the match bar through no live match, a
 * live one and a score change. The second checks how taps on news rows are reported.
 */
package tv.tok.fcbarcelonachina.ui.fragments.home;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cat.fcbarcelona.FCBChina.R;
import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchStatus;
import tv.tok.fcbarcelonachina.lightstreamer.News;
import tv.tok.fcbarcelonachina.lightstreamer.NewsArticle;
import tv.tok.fcbarcelonachina.lightstreamer.Samples;
import tv.tok.fcbarcelonachina.lightstreamer.TestHost;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest implements HomeFragment.HomeListener {

    private TestHost host;
    private String matchId;
    private NewsArticle[] articles;
    /**
     * -1 together with a null articles array means no article tap has been reported.
     */
    private int position = -1;

    @Override
    public void onMatchSelected(String matchId) {
        this.matchId = matchId;
    }

    @Override
    public void onArticlesSelected(NewsArticle[] articles, int position) {
        this.articles = articles;
        this.position = position;
    }

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private View open(FragmentActivity activity) {
        HomeFragment home = new HomeFragment();
        home.setListener(this);
        // commitNow attaches the fragment synchronously, so getView is non-null on return.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home.getView();
    }

    @Test
    public void showsTheMatchBarOnlyWhileAMatchIsLiveAndListsTheNews() throws Exception {
        // The fragment publishes the live match, so a null here tells that the matches arrived.
        AppConfig.liveMatch = Samples.match("old", true);
        host.write("matches", "matches", "matches", new Match[] { Samples.match("m1", false) });
        host.write("news", "news", "news", new News[] { Samples.article("a1", "Title 1"), Samples.article("a2", "Title 2") });
        View home = open(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.news_recycler);
        // Waits for both data sets: two news rows, and the sentinel cleared, since with only a
        // non-live match the fragment sets liveMatch to null.
        TestHost.waitFor(() -> list.getChildCount() == 2 && AppConfig.liveMatch == null);
        assertEquals("Title 2", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // The loader is hidden once the news rows are shown.
        assertEquals(View.GONE, home.findViewById(R.id.news_loader).getVisibility());
        final View bar = home.findViewById(R.id.matchbar_container);
        assertEquals(View.GONE, bar.getVisibility());

        host.write("matches", "matches", "matches", new Match[] { Samples.match("m1", false), Samples.match("m2", true) });
        TestHost.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("m2", AppConfig.liveMatch.id);
        ViewPager pager = (ViewPager) home.findViewById(R.id.multi_matchbar_viewpager);
        // m2 is second in the written array, and the pager stands at item 1.
        assertEquals(1, pager.getCurrentItem());
        ArrayList<View> found = new ArrayList<>();
        pager.findViewsWithText(found, "Home m2", View.FIND_VIEWS_WITH_TEXT);
        View matchBar = (View) found.get(0).getParent();
        found.clear();
        matchBar.findViewsWithText(found, MatchStatus.statusText(home.getContext(), "LIVE"), View.FIND_VIEWS_WITH_TEXT);
        // The status text and the "2 - 1" score from Samples must both appear on m2's bar, giving
        // two entries in found.
        matchBar.findViewsWithText(found, "2 - 1", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());
        matchBar.performClick();
        assertEquals("m2", matchId);

        Match scored = Samples.match("m2", true);
        scored.homeScore = "3";
        // A null away score leaves that side empty, so the bar should read "3 - ". The page
        // holding m2 is found again on each poll.
        scored.awayScore = null;
        host.write("matches", "matches", "matches", new Match[] { Samples.match("m1", false), scored });
        TestHost.waitFor(() -> {
            found.clear();
            pager.findViewsWithText(found, "Home m2", View.FIND_VIEWS_WITH_TEXT);
            return "3 - ".equals(((TextView) ((View) found.get(0).getParent()).findViewById(R.id.matchbar_score)).getText().toString());
        });
    }

    @Test
    public void aTappedArticleIsHandedOnAmongTheArticlesOnly() throws Exception {
        News[] news = Samples.news();
        host.write("news", "news", "news", news);
        View home = open(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.news_recycler);
        TestHost.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        // Tapping the banner at row 1 reports nothing.
        assertNull(articles);
        list.getChildAt(2).performClick();
        // Row 2 is passed on with only the articles, news[0] and news[2], and with position 1, its
        // index among them rather than among all rows.
        assertArrayEquals(new News[] { news[0], news[2] }, articles);
        assertEquals(1, position);
    }

}
