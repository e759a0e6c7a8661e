/*
 * Tests the match screens (MatchFragment, MatchSummaryView, MatchTeamsView, MatchCommentaryView
 * and MatchListFragment) against data written through a TestHost. Each test writes a match item or
 * fixtures, then opens a fragment or starts a view with setMatchKey and start(), and waits until a
 * content, no-data or list view becomes visible. Assertions read screens as text: texts() flattens
 * a view tree's visible non-empty TextViews into a "|"-joined string, and rows() does the same for
 * each RecyclerView row. The expected strings therefore encode both content and order.
 */
package tv.tok.fcbarcelonachina.ui.fragments.match;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cat.fcbarcelona.FCBChina.R;
import tv.tok.fcbarcelonachina.lightstreamer.FixturesEntry;
import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchComment;
import tv.tok.fcbarcelonachina.lightstreamer.MatchEvent;
import tv.tok.fcbarcelonachina.lightstreamer.MatchPlayer;
import tv.tok.fcbarcelonachina.lightstreamer.Samples;
import tv.tok.fcbarcelonachina.lightstreamer.TestHost;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MatchScreensTest {

    private TestHost host;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // A plain FragmentActivity hosts the fragments and serves as the context for the
        // standalone views.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** A match kicking off at 20:00 local time. */
    private static Match match(String id, boolean live) {
        Match match = Samples.match(id, live);
        // The kick-off is fixed at 20:00 on the local calendar, so the date and opening-time texts
        // below are predictable.
        match.date = new GregorianCalendar(2017, Calendar.JULY, 14, 20, 0).getTime();
        return match;
    }

    private Fragment open(Fragment fragment, String contentId) {
        Bundle args = new Bundle();
        // The id is passed as the contentId argument; the match list is opened with null.
        args.putString("contentId", contentId);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void writeMatch(String id, Object... fieldsAndValues) throws Exception {
        // Match items live in the match adapter under the match id, one file per match.
        host.write("match", id, fieldsAndValues);
    }

    /** The non-empty texts of a view's shown TextViews, in order, joined by "|". */
    private static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("|", out);
    }

    private static void collect(View view, List<String> out) {
        // A GONE view and everything under it is skipped; INVISIBLE views still contribute text.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // A non-empty TextView is recorded without looking inside it. An empty one is treated like
        // any other view and, not being a ViewGroup, adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Each row of a RecyclerView as texts(), bound through its adapter. */
    @SuppressWarnings("unchecked")
    private static List<String> rows(View view) {
        RecyclerView recycler = (RecyclerView) view;
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder of view type 0, bound directly through the adapter, so
            // all items are read whether or not the RecyclerView has laid them out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            out.add(texts(holder.itemView));
        }
        return out;
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static MatchEvent event(String time, String player, String otherPlayer, String type, String team) {
        MatchEvent event = new MatchEvent();
        event.time = time;
        event.player = player;
        event.otherPlayer = otherPlayer;
        event.type = type;
        event.team = team;
        return event;
    }

    private static MatchPlayer[] players(String prefix, int count) {
        MatchPlayer[] players = new MatchPlayer[count];
        for (int i = 0; i < count; i++) {
            players[i] = new MatchPlayer();
            players[i].jersey = String.valueOf(i + 1);
            players[i].name = prefix + (i + 1);
        }
        return players;
    }

    @Test
    public void notLiveMatchShowsTeamsDateOpeningTimeAndNonEmptyDetails() throws Exception {
        Match match = match("m1", false);
        // A null day and an empty stadium must both hide their rows, while competition, still set,
        // is shown.
        match.day = null;
        match.stadium = "";
        writeMatch("m1", "match", match);
        View root = open(new MatchFragment(), "m1").getView();
        TestHost.waitFor(() -> texts(root).contains("Home m1"));

        assertTrue(shown(root, R.id.match_empty_teams));
        assertEquals("Away m1", texts(root.findViewById(R.id.match_empty_away_name)));
        // The expected date text ends with the 20:00 kick-off time. The opening time expected is
        // 19:00, one hour before kick-off.
        assertEquals("2017年7月14日 20:00", texts(root.findViewById(R.id.match_empty_date)));
        assertEquals(activity.getString(R.string.match_empty_opening_time, "19:00"),
                texts(root.findViewById(R.id.match_empty_opening_time)));
        assertEquals("League", texts(root.findViewById(R.id.match_empty_competition)));
        assertEquals(View.GONE, root.findViewById(R.id.match_empty_day).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.match_empty_stadium).getVisibility());
    }

    @Test
    public void matchTurningLiveSwapsToTabbedLiveView() throws Exception {
        writeMatch("m2", "match", match("m2", false));
        ViewGroup container = (ViewGroup) open(new MatchFragment(), "m2").getView().findViewById(R.id.fragment_match_container);
        // The not-live match first fills the container with a single MatchEmptyView.
        TestHost.waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0) instanceof MatchEmptyView);

        writeMatch("m2", "match", match("m2", true));
        TestHost.waitFor(() -> container.getChildAt(0) instanceof LiveMatchView);
        // When the same item turns live, the empty view is replaced, not joined, by a
        // LiveMatchView with three tabs, commentary last.
        assertEquals(1, container.getChildCount());
        TabLayout tabs = (TabLayout) container.findViewById(R.id.match_live_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.match_tab_commentary), tabs.getTabAt(2).getText());
    }

    @Test
    public void summaryListsGoalsCardsAndSubstitutionsPerSide() throws Exception {
        // One event of each type on alternating sides, so every list and icon in the summary has
        // something to show.
        writeMatch("m3", "match", match("m3", true), "events", new MatchEvent[] {
                event("10", "H1", null, MatchEvent.TYPE_GOAL, MatchEvent.TEAM_HOME),
                event("20", "A1", null, MatchEvent.TYPE_OWN_GOAL, MatchEvent.TEAM_AWAY),
                event("30", "H2", null, MatchEvent.TYPE_PENALTY_GOAL, MatchEvent.TEAM_HOME),
                event("40", "A2", null, MatchEvent.TYPE_YELLOW_CARD, MatchEvent.TEAM_AWAY),
                event("50", "H3", null, MatchEvent.TYPE_RED_CARD, MatchEvent.TEAM_HOME),
                event("60", "A3", "A4", MatchEvent.TYPE_SUBSTITUTION, MatchEvent.TEAM_AWAY)});
        MatchSummaryView view = new MatchSummaryView(activity);
        view.setMatchKey("m3");
        activity.setContentView(view);
        view.start();
        TestHost.waitFor(() -> shown(view, R.id.match_summary_content));

        String own = activity.getString(R.string.match_summary_goals_own);
        String penalty = activity.getString(R.string.match_summary_goals_penalty);
        // Home rows read time then player, and away rows player then time. Penalty and own goals
        // get their label in parentheses after the name. Goals of every kind go into the scorer
        // list of the side the event names.
        assertEquals("10|H1|30|H2 (" + penalty + ")", texts(view.findViewById(R.id.match_summary_home_scorers)));
        assertEquals("A1 (" + own + ")|20", texts(view.findViewById(R.id.match_summary_away_scorers)));
        assertEquals("A2|40", texts(view.findViewById(R.id.match_summary_away_yellow_cards)));
        // Home has no yellow card, so that list yields no text.
        assertEquals("", texts(view.findViewById(R.id.match_summary_home_yellow_cards)));
        assertEquals("50|H3", texts(view.findViewById(R.id.match_summary_home_red_cards)));
        // For a substitution the away row reads otherPlayer, time, player.
        assertEquals("A4|60|A3", texts(view.findViewById(R.id.match_summary_away_substitutions)));
        for (int icon : new int[] { R.id.match_summary_goal_icon, R.id.match_summary_yellow_card_icon,
                R.id.match_summary_red_card_icon, R.id.match_summary_substitutions_icon }) {
            assertTrue(shown(view, icon));
        }
        assertFalse(shown(view, R.id.match_summary_nodata));
    }

    @Test
    public void summaryShowsNoDataWithoutDetailsOrWithoutEvents() throws Exception {
        Match noDetails = match("m4", true);
        // m4 has no details, and m5 has details but an empty events array. Both must end on the
        // no-data view with the loader and content hidden.
        noDetails.hasDetails = false;
        writeMatch("m4", "match", noDetails);
        writeMatch("m5", "match", match("m5", true), "events", new MatchEvent[0]);
        for (String id : new String[] { "m4", "m5" }) {
            MatchSummaryView view = new MatchSummaryView(activity);
            view.setMatchKey(id);
            activity.setContentView(view);
            view.start();
            TestHost.waitFor(() -> shown(view, R.id.match_summary_nodata));
            assertFalse(shown(view, R.id.match_summary_loader));
            assertFalse(shown(view, R.id.match_summary_content));
        }
    }

    @Test
    public void viewsWithoutAMatchKeyStartAndKeepLoading() {
        // Without setMatchKey, start() does not throw and the loaders stay shown.
        MatchSummaryView summary = new MatchSummaryView(activity);
        MatchCommentaryView commentary = new MatchCommentaryView(activity);
        summary.start();
        commentary.start();
        assertTrue(shown(summary, R.id.match_summary_loader));
        assertTrue(shown(commentary, R.id.match_commentary_loader));
    }

    @Test
    public void teamsListManagersLineupAndSubstitutesOrNoDataWhenNotLive() throws Exception {
        // 12 home players against 11 away, so only the home side has a substitute.
        writeMatch("m6", "match", match("m6", true), "homePlayers", players("H", 12), "awayPlayers", players("A", 11));
        MatchTeamsView view = new MatchTeamsView(activity);
        view.setMatchKey("m6");
        activity.setContentView(view);
        view.start();
        TestHost.waitFor(() -> shown(view, R.id.match_teams_content));

        String manager = activity.getString(R.string.manager);
        String lineup = activity.getString(R.string.match_summary_squad_lineup);
        String substitutes = activity.getString(R.string.match_summary_squad_substitutes);
        ViewGroup home = (ViewGroup) view.findViewById(R.id.home_team_players);
        // Home rows are the manager, the lineup header, the first 11 players, the substitutes
        // header, then player 12: 1 + 1 + 11 + 1 + 1 = 15.
        assertEquals(15, home.getChildCount());
        assertEquals(manager + "|Manager H", texts(home.getChildAt(0)));
        assertEquals(lineup, texts(home.getChildAt(1)));
        assertEquals("1|H1", texts(home.getChildAt(2)));
        assertEquals("11|H11", texts(home.getChildAt(12)));
        assertEquals(substitutes, texts(home.getChildAt(13)));
        assertEquals("12|H12", texts(home.getChildAt(14)));
        ViewGroup away = (ViewGroup) view.findViewById(R.id.away_team_players);
        assertEquals(14, away.getChildCount());
        // Away rows mirror the home order within each row. With 11 players the list ends on the
        // substitutes header at index 13: 1 + 1 + 11 + 1 = 14.
        assertEquals("Manager A|" + manager, texts(away.getChildAt(0)));
        assertEquals(substitutes, texts(away.getChildAt(13)));

        // Rewriting the same match as not live replaces the teams with the no-data view.
        writeMatch("m6", "match", match("m6", false));
        TestHost.waitFor(() -> shown(view, R.id.match_teams_nodata));
        assertFalse(shown(view, R.id.match_teams_content));
    }

    @Test
    public void commentaryListsTheCommentsInOrder() throws Exception {
        MatchComment[] comments = new MatchComment[3];
        for (int i = 0; i < 3; i++) {
            comments[i] = new MatchComment();
            comments[i].time = (i + 1) + "'";
            comments[i].text = "Comment " + (i + 1);
        }
        writeMatch("m7", "match", match("m7", true), "comments", comments);
        MatchCommentaryView view = new MatchCommentaryView(activity);
        view.setMatchKey("m7");
        activity.setContentView(view);
        view.start();
        TestHost.waitFor(() -> shown(view, R.id.match_commentary_recycler));

        assertFalse(shown(view, R.id.match_commentary_loader));
        // Comments keep the order they were written, each row reading time then text.
        assertEquals(List.of("1'|Comment 1", "2'|Comment 2", "3'|Comment 3"), rows(view.findViewById(R.id.match_commentary_recycler)));
    }

    @Test
    public void matchListShowsTheFixturesThenNoDataForNone() throws Exception {
        FixturesEntry[] fixtures = new FixturesEntry[2];
        for (int i = 0; i < 2; i++) {
            fixtures[i] = new FixturesEntry();
            fixtures[i].id = "f" + i;
            // Two fixtures on consecutive days, both at 20:00.
            fixtures[i].date = new GregorianCalendar(2017, Calendar.JULY, 14 + i, 20, 0).getTime();
            fixtures[i].homeName = "Home " + i;
            fixtures[i].awayName = "Away " + i;
            fixtures[i].competition = "Cup";
        }
        host.write("fixtures", "fixtures", "fixtures", fixtures);
        MatchListFragment fragment = new MatchListFragment();
        View root = open(fragment, null).getView();
        // The title comes from a resource, and the loader is shown before the fixtures arrive.
        assertEquals(activity.getString(R.string.match_list_title), fragment.getTitle(activity));
        assertTrue(shown(root, R.id.match_list_loader));
        TestHost.waitFor(() -> shown(root, R.id.match_list_items));

        assertFalse(shown(root, R.id.match_list_loader));
        // Each fixture row reads date and time, then "home v away", then the competition.
        assertEquals(List.of("2017年7月14日 20:00|Home 0 v Away 0|Cup", "2017年7月15日 20:00|Home 1 v Away 1|Cup"),
                rows(root.findViewById(R.id.match_list_items)));

        // An empty fixtures array swaps the list for the no-data view.
        host.write("fixtures", "fixtures", "fixtures", new FixturesEntry[0]);
        TestHost.waitFor(() -> shown(root, R.id.match_list_nodata));
        assertFalse(shown(root, R.id.match_list_items));
    }
}
