/*
 * Runs MainActivity against a TestHost whose news item already holds Samples.news(), and checks
 * navigation. The tests look at which fragment sits in fragment_container, which bottom-bar tab is
 * selected, and what opens from news, videos, player cards and a followed live match. start()
 * builds the activity fully, and tap() clicks a navigation bar child and drains the main looper.
 * list() waits until a RecyclerView in the shown fragment has rows, because data arrives
 * asynchronously from the stub server.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cat.fcbarcelona.FCBChina.R;
import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.News;
import tv.tok.fcbarcelonachina.lightstreamer.PlayerCard;
import tv.tok.fcbarcelonachina.lightstreamer.Samples;
import tv.tok.fcbarcelonachina.lightstreamer.TestHost;
import tv.tok.fcbarcelonachina.ui.fragments.home.HomeFragment;
import tv.tok.fcbarcelonachina.ui.fragments.match.MatchFragment;
import tv.tok.fcbarcelonachina.ui.fragments.match.MatchListFragment;
import tv.tok.fcbarcelonachina.ui.fragments.news.NewsFragment;
import tv.tok.fcbarcelonachina.ui.fragments.playercards.PlayerCardsFragment;
import tv.tok.fcbarcelonachina.ui.fragments.videos.VideoListFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private TestHost host;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // Every test starts with the three sample news items served, so the home list has rows to
        // show.
        host.write("news", "news", "news", Samples.news());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Tabs are the navigation bar's children by index: 0 home, 1 matches, 2 videos, 3 player
     * cards, as the tests below assert.
     */
    private void tap(int tab) {
        ((ViewGroup) activity.findViewById(R.id.navigationbar)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean selected(int tab) {
        return ((ViewGroup) activity.findViewById(R.id.navigationbar)).getChildAt(tab).isSelected();
    }

    private RecyclerView list(int id) throws InterruptedException {
        final RecyclerView list = (RecyclerView) shown().getView().findViewById(id);
        TestHost.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void startShowsHomeAndAsksForALogin() throws Exception {
        ActivityController<MainActivity> main = start();
        // Without a saved session the activity launches LoginActivity at start while still showing
        // the home screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown() instanceof HomeFragment);
        assertTrue(selected(0));
        // All three news items are listed, the banner included.
        assertEquals(3, list(R.id.news_recycler).getChildCount());
        View login = activity.findViewById(R.id.appbar_login);
        assertEquals(View.VISIBLE, login.getVisibility());

        LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.login_name)).setText("fan");
        signIn.findViewById(R.id.login_button).performClick();
        // The login button is hidden only after the pause and resume that follow the sign-in.
        main.pause().resume();
        assertEquals(View.GONE, login.getVisibility());
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        start();
        tap(1);
        assertTrue(shown() instanceof MatchListFragment);
        tap(2);
        assertTrue(shown() instanceof VideoListFragment);
        assertTrue(selected(2) && !selected(1));
        tap(3);
        assertTrue(shown() instanceof PlayerCardsFragment);
        assertTrue(selected(3));

        // Once matches holding a live match are served, the match tab opens that match's
        // MatchFragment instead of the list. runFor gives the service time to deliver the update.
        host.write("matches", "matches", "matches", new Match[] { Samples.match("m9", true) });
        TestHost.runFor(1500);
        tap(1);
        assertTrue(shown() instanceof MatchFragment);
        assertEquals("m9", ((MatchFragment) shown()).getContentId());
        assertTrue(selected(1));
        tap(0);
        assertTrue(shown() instanceof HomeFragment);
        assertTrue(selected(0) && !selected(3));
    }

    @Test
    public void aNewsTapOpensThePagerAndBackReturnsHome() throws Exception {
        start();
        // Row 2 is the second article, because the banner is row 1, so the pager opens at item 1
        // among the articles.
        list(R.id.news_recycler).getChildAt(2).performClick();
        TestHost.waitFor(() -> shown() instanceof NewsFragment);
        ViewPager pager = (ViewPager) shown().getView().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        View back = activity.findViewById(R.id.app_bar_back);
        assertEquals(View.VISIBLE, back.getVisibility());

        back.performClick();
        TestHost.waitFor(() -> shown() instanceof HomeFragment);
        // Returning home hides the back button and reselects the home tab.
        assertNotEquals(View.VISIBLE, back.getVisibility());
        assertTrue(selected(0));
    }

    @Test
    public void aFollowedLiveMatchOpensWhenItStarts() throws Exception {
        Match match = Samples.match("m1", true);
        // Samples marks the match as followed. With inProgress false nothing opens, and 1.5
        // seconds of looper time confirm that home stays shown.
        match.inProgress = false;
        host.write("matches", "matches", "matches", new Match[] { match });
        start();
        TestHost.runFor(1500);
        assertTrue(shown() instanceof HomeFragment);

        match.inProgress = true;
        host.write("matches", "matches", "matches", new Match[] { match });
        TestHost.waitFor(() -> shown() instanceof MatchFragment);
        assertEquals("m1", ((MatchFragment) shown()).getContentId());
        // Once the same match turns inProgress, the activity switches to it unprompted and keeps
        // the screen on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void theStatsGridOpensTheTappedCard() throws Exception {
        // One card has age and goals, the other only a height, to check that empty fields are
        // hidden on the detail page.
        PlayerCard full = new PlayerCard();
        full.name = "A";
        full.age = "20";
        full.goalsScored = "3";
        PlayerCard sparse = new PlayerCard();
        sparse.name = "B";
        sparse.height = "1.80 m";
        host.write("playercards", "playercards", "playercards", new PlayerCard[] { full, sparse });
        start();
        tap(3);
        final RecyclerView grid = list(R.id.playercards_items);
        TestHost.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerCardDetailBioActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped row index travels as the currentCardIndex extra and selects the matching
        // pager page.
        assertEquals(1, intent.getIntExtra("currentCardIndex", -1));

        PlayerCardDetailBioActivity detail = Robolectric.buildActivity(PlayerCardDetailBioActivity.class, intent).setup().get();
        ViewPager pages = (ViewPager) detail.findViewById(R.id.playercards_pages);
        assertEquals(1, pages.getCurrentItem());
        ArrayList<View> found = new ArrayList<>();
        pages.findViewsWithText(found, "B", View.FIND_VIEWS_WITH_TEXT);
        // The parent of the view showing "B" is taken as that card's page, so only its rows are
        // checked.
        View page = (View) found.get(0).getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.playercards_details_page_height_c).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.playercards_details_page_age_c).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.playercards_details_page_goals_scored_c).getVisibility());
    }

    @Test
    public void aVideoTapOpensTheMatchPage() throws Exception {
        // Row 1 of the videos list leads to m2, the second match written, and opening a match
        // leaves the videos tab unselected.
        host.write("matches", "matches", "matches", new Match[] { Samples.match("m1", false), Samples.match("m2", false) });
        start();
        tap(2);
        list(R.id.video_list_recycler).getChildAt(1).performClick();
        TestHost.waitFor(() -> shown() instanceof MatchFragment);
        assertEquals("m2", ((MatchFragment) shown()).getContentId());
        assertFalse(selected(2));
    }

}
