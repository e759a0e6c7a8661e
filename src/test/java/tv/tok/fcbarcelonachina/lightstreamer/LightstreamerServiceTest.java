/*
 * Tests LightstreamerService through its client classes, using a TestHost that holds the server
 * data and runs the looper. Each test writes values with host.write, connects clients whose
 * listeners record what arrives, waits with TestHost.waitFor and then checks the recorded values.
 * The tests cover four cases: every client kind gets its parsed values, updates stop after
 * disconnect, repeated connects keep one binding, and known values reach new listeners both from
 * memory and from the disk cache.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.content.Context;
import android.content.ServiceConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightstreamerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new host for each test, stopped in tearDown, so no data or server carries over between
     * tests.
     */
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /**
     * Records the argument of each of the five match callbacks in order of arrival, so
     * values.size() counts callbacks and indices give their order.
     */
    private static class Received extends MatchListener.Adapter {
        final List<Object> values = new ArrayList<>();

        @Override public void onMatchChanged(Match match) { values.add(match); }
        @Override public void onHomePlayersChanged(MatchPlayer[] players) { values.add(players); }
        @Override public void onAwayPlayersChanged(MatchPlayer[] players) { values.add(players); }
        @Override public void onCommentsChanged(MatchComment[] comments) { values.add(comments); }
        @Override public void onEventsChanged(MatchEvent[] events) { values.add(events); }
    }

    /**
     * Wraps a list as a MatchesListener; each update adds its array, so the list's size counts
     * updates.
     */
    private static MatchesListener matchesInto(final List<Match[]> into) {
        return new MatchesListener.Stub() {
            @Override public void onMatchesUpdated(Match[] matches) { into.add(matches); }
        };
    }

    @Test
    public void everyClientReceivesItsParsedValue() throws Exception {
        Data data = new Data();
        data.values.put("season", "2026");
        FixturesEntry fixture = new FixturesEntry();
        fixture.id = "f1";
        fixture.homeName = "A";
        StandingsEntry row = new StandingsEntry();
        row.position = 1;
        row.team = "A";
        row.points = 30;
        PlayerCard card = new PlayerCard();
        card.name = "Player";
        MatchPlayer player = new MatchPlayer();
        player.name = "P";
        MatchComment comment = new MatchComment();
        comment.text = "kick-off";
        MatchEvent event = new MatchEvent();
        event.type = MatchEvent.TYPE_GOAL;
        Match match = Samples.match("m1", true);
        // The second string is the key a client is given: standings use "league", as passed to
        // StandingsClient below, and the match entry uses "m1", the id given to MatchClient.
        host.write("data", "data", "data", data);
        host.write("fixtures", "fixtures", "fixtures", new FixturesEntry[] { fixture });
        host.write("matches", "matches", "matches", new Match[] { match });
        host.write("news", "news", "news", Samples.news());
        host.write("standings", "league", "standings", new StandingsEntry[] { row });
        host.write("playercards", "playercards", "playercards", new PlayerCard[] { card });
        // One write carries five fields for match m1, one for each MatchListener callback.
        host.write("match", "m1", "match", match, "homePlayers", new MatchPlayer[] { player },
                "awayPlayers", new MatchPlayer[0], "comments", new MatchComment[] { comment }, "events", new MatchEvent[] { event });

        // Slots 0 to 4 take data, fixtures, news, standings and player cards in that order.
        final Object[] got = new Object[6];
        final List<Match[]> matches = new ArrayList<>();
        Received matchValues = new Received();
        new DataClient(context, new DataListener.DataListenerStub() {
            @Override public void onData(Data d) { got[0] = d; }
        }).connect();
        new FixturesClient(context, new FixturesListener.FixturesListenerStub() {
            @Override public void onFixtures(FixturesEntry[] f) { got[1] = f; }
        }).connect();
        new NewsClient(context, new NewsListener.Stub() {
            @Override public void onNewsUpdated(News[] n) { got[2] = n; }
        }).connect();
        new StandingsClient(context, "league", new StandingsListener.Stub() {
            @Override public void onStandingsUpdated(StandingsEntry[] s) { got[3] = s; }
        }).connect();
        new PlayerCardsClient(context, new PlayerCardsListener.Stub() {
            @Override public void onPlayerCardsUpdated(PlayerCard[] p) { got[4] = p; }
        }).connect();
        new MatchesClient(context, matchesInto(matches)).connect();
        new MatchClient(context, "m1", matchValues).connect();

        // The match client counts as done after five recorded callbacks.
        TestHost.waitFor(() -> got[0] != null && got[1] != null && got[2] != null && got[3] != null
                && got[4] != null && !matches.isEmpty() && matchValues.values.size() == 5);
        assertEquals(data, got[0]);
        assertArrayEquals(new FixturesEntry[] { fixture }, (Object[]) got[1]);
        // Compared element by element with equals against a fresh Samples.news() array.
        assertArrayEquals(Samples.news(), (Object[]) got[2]);
        assertArrayEquals(new StandingsEntry[] { row }, (Object[]) got[3]);
        assertArrayEquals(new PlayerCard[] { card }, (Object[]) got[4]);
        assertArrayEquals(new Match[] { match }, matches.get(0));
        assertTrue(matchValues.values.contains(match));
        // Reading index 3 as comments and index 4 as events also requires the service to deliver
        // the match fields in that order.
        assertEquals(comment, ((MatchComment[]) matchValues.values.get(3))[0]);
        assertEquals(event, ((MatchEvent[]) matchValues.values.get(4))[0]);
    }

    @Test
    public void updatesFlowUntilDisconnect() throws Exception {
        host.write("matches", "matches", "matches", new Match[] { Samples.match("m1", false) });
        List<Match[]> received = new ArrayList<>();
        MatchesClient client = new MatchesClient(context, matchesInto(received));
        client.connect();
        // The second argument of Samples.match sets live, as the check after the next write shows.
        TestHost.waitFor(() -> received.size() == 1);

        host.write("matches", "matches", "matches", new Match[] { Samples.match("m1", true) });
        TestHost.waitFor(() -> received.size() == 2);
        assertTrue(received.get(1)[0].live);

        // After disconnect a new write must not reach the listener: 1500 ms of looper time pass
        // and the count stays at two.
        client.disconnect();
        host.write("matches", "matches", "matches", new Match[] { Samples.match("m2", true) });
        TestHost.runFor(1500);
        assertEquals(2, received.size());
    }

    @Test
    public void aClientKeepsOneBindingWhenConnectedAgain() throws Exception {
        // The test relies on this list following later binds and unbinds without being fetched
        // again.
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        MatchesClient matches = new MatchesClient(context, matchesInto(new ArrayList<>()));
        MatchClient match = new MatchClient(context, "m1", new Received());
        StandingsClient standings = new StandingsClient(context, "league", new StandingsListener.Stub() {
            @Override public void onStandingsUpdated(StandingsEntry[] s) { }
        });
        // Connected again while the first bind is pending.
        matches.connect();
        matches.connect();
        match.connect();
        match.connect();
        standings.connect();
        standings.connect();
        // Six connects give three bindings, because a second connect while the first bind is
        // pending adds none.
        assertEquals(3, bound.size());

        // Connected again after the service was lost while still bound.
        TestHost.runFor(100);
        // The third binding belongs to standings, the last client to bind. Reporting the service
        // as lost does not unbind it, and connecting again must not add a second binding that
        // disconnect would miss.
        bound.get(2).onServiceDisconnected(null);
        standings.connect();
        matches.disconnect();
        match.disconnect();
        standings.disconnect();
        // Each disconnect unbinds its one connection, leaving none.
        assertTrue(bound.isEmpty());
    }

    @Test
    public void knownValuesReachNewListenersAtOnce() throws Exception {
        host.write("matches", "matches", "matches", new Match[] { Samples.match("m1", true) });
        List<Match[]> first = new ArrayList<>();
        new MatchesClient(context, matchesInto(first)).connect();
        TestHost.waitFor(() -> first.size() == 1);

        // From memory: a second listener of the same service.
        List<Match[]> second = new ArrayList<>();
        // Same service instance, so the value comes from memory without a new server write.
        new MatchesClient(context, matchesInto(second)).connect();
        TestHost.waitFor(() -> second.size() == 1);
        assertEquals("m1", second.get(0)[0].id);

        // From the cache: a new service instance while the server is down.
        host.stopServer();
        TestHost.bindService();
        List<Match[]> cached = new ArrayList<>();
        new MatchesClient(context, matchesInto(cached)).connect();
        TestHost.waitFor(() -> cached.size() == 1);
        // With the server stopped, the new instance can only have this array from disk, and it
        // must equal what the first listener got from the server.
        assertArrayEquals(first.get(0), cached.get(0));
    }

}
