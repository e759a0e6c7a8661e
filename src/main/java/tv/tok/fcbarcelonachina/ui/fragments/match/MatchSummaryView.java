/*
 * Builds a match summary of goals, cards and substitutions, split into home and away columns, from
 * events pushed by a MatchClient subscription. Callers set the key with setMatchKey and then call
 * start(). The listener stores a changed match or events array and calls refresh(), which clears
 * every column and icon and rebuilds them from the stored events. The add methods each inflate one
 * or two rows and append them to a column, and refresh decides afterwards which section icons to
 * show. stop() disconnects but keeps the client, so start() after stop() reconnects that same
 * instance.
 */
package tv.tok.fcbarcelonachina.ui.fragments.match;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchClient;
import tv.tok.fcbarcelonachina.lightstreamer.MatchComment;
import tv.tok.fcbarcelonachina.lightstreamer.MatchEvent;
import tv.tok.fcbarcelonachina.lightstreamer.MatchListener;
import tv.tok.fcbarcelonachina.lightstreamer.MatchPlayer;

public class MatchSummaryView extends FrameLayout {

    private Context context;
    private String matchKey;
    private Match match;
    private MatchClient subscription;
    /**
     * Null until the first events arrive, which keeps the loader up for a match with details; an
     * empty array shows the no-data view instead.
     */
    private MatchEvent[] events = null;

    private ViewGroup homeScorers, awayScorers;
    private ViewGroup homeYellowCards, homeRedCards, awayYellowCards, awayRedCards;
    private ViewGroup homeSubstitutions, awaySubstitutions;
    private View loadingView, contentView, noDataView;
    /**
     * Section header icons, hidden on each refresh and shown again only when at least one event of
     * that kind is present.
     */
    private View goalIcon, yellowCardIcon, redCardIcon, substitutionsIcon;

    public MatchSummaryView(Context context) {
        super(context);
        init(context);
    }

    public MatchSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatchSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflated against this view without attaching, so it gets layout params from this
        // FrameLayout and addView adds it once.
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_match_summary, this, false);

        loadingView = v.findViewById(R.id.match_summary_loader);
        noDataView = v.findViewById(R.id.match_summary_nodata);
        contentView = v.findViewById(R.id.match_summary_content);
        homeScorers = (ViewGroup) v.findViewById(R.id.match_summary_home_scorers);
        awayScorers = (ViewGroup) v.findViewById(R.id.match_summary_away_scorers);
        homeYellowCards = (ViewGroup) v.findViewById(R.id.match_summary_home_yellow_cards);
        homeRedCards = (ViewGroup) v.findViewById(R.id.match_summary_home_red_cards);
        awayYellowCards = (ViewGroup) v.findViewById(R.id.match_summary_away_yellow_cards);
        awayRedCards = (ViewGroup) v.findViewById(R.id.match_summary_away_red_cards);
        homeSubstitutions = (ViewGroup) v.findViewById(R.id.match_summary_home_substitutions);
        awaySubstitutions = (ViewGroup) v.findViewById(R.id.match_summary_away_substitutions);
        goalIcon = v.findViewById(R.id.match_summary_goal_icon);
        yellowCardIcon = v.findViewById(R.id.match_summary_yellow_card_icon);
        redCardIcon = v.findViewById(R.id.match_summary_red_card_icon);
        substitutionsIcon = v.findViewById(R.id.match_summary_substitutions_icon);

        addView(v);

        // Runs with no match yet, so the loader shows and every column starts empty.
        refresh();
    }

    /**
     * Takes effect only on the next start() while no client exists.
     */
    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    /**
     * The client is created once for the current key and reused on later calls. Without a key
     * set by setMatchKey nothing connects.
     */
    public void start() {
        if(!TextUtils.isEmpty(matchKey)) {
            if(subscription == null)
                subscription = new MatchClient(context, matchKey, new SummaryListener());
        }
        if(subscription != null)
            subscription.connect();
    }

    /**
     * Because the client is kept, a setMatchKey call after stop() does not change the key that
     * start() reconnects to.
     */
    public void stop() {
        if(subscription != null)
            subscription.disconnect();
    }

    /**
     * Rebuilds from scratch on every call: all eight columns are emptied and the four icons hidden
     * first, since otherwise each update would append duplicate rows and keep icons from earlier
     * events.
     */
    public void refresh() {
        homeScorers.removeAllViews();
        awayScorers.removeAllViews();
        homeYellowCards.removeAllViews();
        homeRedCards.removeAllViews();
        awayYellowCards.removeAllViews();
        awayRedCards.removeAllViews();
        homeSubstitutions.removeAllViews();
        awaySubstitutions.removeAllViews();
        goalIcon.setVisibility(View.GONE);
        yellowCardIcon.setVisibility(View.GONE);
        redCardIcon.setVisibility(View.GONE);
        substitutionsIcon.setVisibility(View.GONE);
        // keep loading until the match is known and, if it has details, its events too
        if(match == null || (match.hasDetails && events == null))
            loadingView.setVisibility(View.VISIBLE);
        else {
            if(!match.hasDetails) {
                loadingView.setVisibility(View.INVISIBLE);
                noDataView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                // Each event falls into the first matching group: any goal kind, then yellow or
                // red card, then substitution; other events add nothing.
                if(events.length > 0) {

                    LayoutInflater inflater = LayoutInflater.from(context);
                    boolean hasGoals = false, hasYellowCards = false, hasRedCards = false, hasSubstitutions = false;
                    String time, player;

                    for(MatchEvent event : events) {
                        time = event.time;

                        if(event.isGoal() || event.isOwnGoal() || event.isPenaltyGoal()) {
                            player = event.player;
                            // The hasGoals flag is set even when time or player is empty, so the
                            // goal icon can show with no row for that event; an event that is
                            // neither home nor away likewise adds no row.
                            if(!TextUtils.isEmpty(time) && !TextUtils.isEmpty(player)) {
                                if (event.isHome()) {
                                    addHomeGoal(inflater, time, player, event.isOwnGoal(), event.isPenaltyGoal());
                                } else if (event.isAway()) {
                                    addAwayGoal(inflater, time, player, event.isOwnGoal(), event.isPenaltyGoal());
                                }
                            }
                            hasGoals = true;
                        } else if(event.isYellowCard() || event.isRedCard()) {

                            // One event may set both flags, but addHomeCard and addAwayCard then
                            // place it only in the yellow column.
                            if(event.isYellowCard()) {
                                hasYellowCards = true;
                            }

                            if(event.isRedCard()) {
                                hasRedCards = true;
                            }

                            player = event.player;
                            if(!TextUtils.isEmpty(time) && !TextUtils.isEmpty(player)) {
                                if (event.isHome()) {
                                    addHomeCard(inflater, time, player, event.isYellowCard(), event.isRedCard());
                                } else if (event.isAway()) {
                                    addAwayCard(inflater, time, player, event.isYellowCard(), event.isRedCard());
                                }
                            }

                        } else if(event.isSubstitution()) {
                            hasSubstitutions = true;

                            player = event.player;
                            String otherPlayer = event.otherPlayer;
                            // A substitution needs all three values; otherPlayer goes into the
                            // first, timed row and player into the second.
                            if(!TextUtils.isEmpty(time) && !TextUtils.isEmpty(player) && !TextUtils.isEmpty(otherPlayer)) {
                                if (event.isHome()) {
                                    addHomeSubstitution(inflater, time, otherPlayer, player);
                                } else if (event.isAway()) {
                                    addAwaySubstitution(inflater, time, otherPlayer, player);
                                }
                            }

                        }
                    }
                    // Icons follow the flags gathered across all events of both teams.
                    if(hasGoals)
                        goalIcon.setVisibility(View.VISIBLE);
                    if(hasYellowCards)
                        yellowCardIcon.setVisibility(View.VISIBLE);
                    if(hasRedCards)
                        redCardIcon.setVisibility(View.VISIBLE);
                    if(hasSubstitutions)
                        substitutionsIcon.setVisibility(View.VISIBLE);
                    // Switched only after all rows are added, so the content appears already
                    // filled.
                    noDataView.setVisibility(View.INVISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    // Events arrived but the array is empty, so the no-data view replaces the
                    // content.
                    noDataView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Also shows the goal icon directly, although refresh sets it from hasGoals after the loop as
     * well.
     */
    private void addHomeGoal(LayoutInflater inflater, String time, String name, boolean own, boolean penalty) {
        goalIcon.setVisibility(View.VISIBLE);
        View item = inflater.inflate(R.layout.fragment_match_summary_item_home, homeScorers, false);
        ((TextView) item.findViewById(R.id.match_summary_home_time)).setText(time);

        // Suffixes are appended own first, then penalty; a name A with both flags becomes A
        // followed by the own-goal label in parentheses and then the penalty label in parentheses,
        // each after a space.
        StringBuilder playerNameBuilder = new StringBuilder(name);

        if(own) {
            playerNameBuilder.append(" (").append(context.getString(R.string.match_summary_goals_own)).append(")");
        }

        if(penalty) {
            playerNameBuilder.append(" (").append(context.getString(R.string.match_summary_goals_penalty)).append(")");
        }

        ((TextView) item.findViewById(R.id.match_summary_home_player)).setText(playerNameBuilder);
        homeScorers.addView(item);
    }

    /**
     * Mirrors addHomeGoal for the away column but leaves the goal icon to the hasGoals flag in
     * refresh.
     */
    private void addAwayGoal(LayoutInflater inflater, String time, String name, boolean own, boolean penalty) {
        View item = inflater.inflate(R.layout.fragment_match_summary_item_away, awayScorers, false);
        ((TextView) item.findViewById(R.id.match_summary_away_time)).setText(time);

        StringBuilder playerNameBuilder = new StringBuilder(name);
        if(own) {
            playerNameBuilder.append(" (").append(context.getString(R.string.match_summary_goals_own)).append(")");
        }

        if(penalty) {
            playerNameBuilder.append(" (").append(context.getString(R.string.match_summary_goals_penalty)).append(")");
        }

        ((TextView) item.findViewById(R.id.match_summary_away_player)).setText(playerNameBuilder);
        awayScorers.addView(item);
    }

    /**
     * Yellow is checked first, so an event flagged both yellow and red lands only in the yellow
     * column; with neither flag nothing is added.
     */
    private void addHomeCard(LayoutInflater inflater, String time, String name, boolean yellow, boolean red) {
        View item;
        if(yellow) {
            item = inflater.inflate(R.layout.fragment_match_summary_item_home, homeYellowCards, false);
            ((TextView) item.findViewById(R.id.match_summary_home_time)).setText(time);
            ((TextView) item.findViewById(R.id.match_summary_home_player)).setText(name);
            homeYellowCards.addView(item);
        } else if(red) {
            item = inflater.inflate(R.layout.fragment_match_summary_item_home, homeRedCards, false);
            ((TextView) item.findViewById(R.id.match_summary_home_time)).setText(time);
            ((TextView) item.findViewById(R.id.match_summary_home_player)).setText(name);
            homeRedCards.addView(item);
        }
    }

    /**
     * Same rules as addHomeCard, using the away row layout and the away card columns.
     */
    private void addAwayCard(LayoutInflater inflater, String time, String name, boolean yellow, boolean red) {
        View item;
        if(yellow) {
            item = inflater.inflate(R.layout.fragment_match_summary_item_away, awayYellowCards, false);
            ((TextView) item.findViewById(R.id.match_summary_away_time)).setText(time);
            ((TextView) item.findViewById(R.id.match_summary_away_player)).setText(name);
            awayYellowCards.addView(item);
        } else if(red) {
            item = inflater.inflate(R.layout.fragment_match_summary_item_away, awayRedCards, false);
            ((TextView) item.findViewById(R.id.match_summary_away_time)).setText(time);
            ((TextView) item.findViewById(R.id.match_summary_away_player)).setText(name);
            awayRedCards.addView(item);
        }
    }

    /**
     * Adds two rows to the same column: the first carries the time and playerIn, the second only
     * playerOut, with its time view left as inflated from the layout.
     */
    private void addHomeSubstitution(LayoutInflater inflater, String time, String playerIn, String playerOut) {
        View itemIn = inflater.inflate(R.layout.fragment_match_summary_item_home, homeSubstitutions, false);
        View itemOut = inflater.inflate(R.layout.fragment_match_summary_item_home, homeSubstitutions, false);
        ((TextView) itemIn.findViewById(R.id.match_summary_home_time)).setText(time);
        ((TextView) itemIn.findViewById(R.id.match_summary_home_player)).setText(playerIn);
        ((TextView) itemOut.findViewById(R.id.match_summary_home_player)).setText(playerOut);
        homeSubstitutions.addView(itemIn);
        homeSubstitutions.addView(itemOut);
    }

    /**
     * Same as addHomeSubstitution but with the away row layout and column.
     */
    private void addAwaySubstitution(LayoutInflater inflater, String time, String playerIn, String playerOut) {
        View itemIn = inflater.inflate(R.layout.fragment_match_summary_item_away, awaySubstitutions, false);
        View itemOut = inflater.inflate(R.layout.fragment_match_summary_item_away, awaySubstitutions, false);
        ((TextView) itemIn.findViewById(R.id.match_summary_away_time)).setText(time);
        ((TextView) itemIn.findViewById(R.id.match_summary_away_player)).setText(playerIn);
        ((TextView) itemOut.findViewById(R.id.match_summary_away_player)).setText(playerOut);
        awaySubstitutions.addView(itemIn);
        awaySubstitutions.addView(itemOut);
    }

    private class SummaryListener extends MatchListener.Adapter {
        @Override
        public void onMatchChanged(Match match) {
            // Replaces the held match only when equals reports a change, so an identical update
            // does not rebuild every column.
            boolean refresh = MatchSummaryView.this.match == null || !MatchSummaryView.this.match.equals(match);

            if(refresh) {
                MatchSummaryView.this.match = match;
                MatchSummaryView.this.refresh();
            }
        }

        @Override
        public void onHomePlayersChanged(MatchPlayer[] players) {

        }

        @Override
        public void onAwayPlayersChanged(MatchPlayer[] players) {

        }

        @Override
        public void onCommentsChanged(MatchComment[] comments) throws RemoteException {

        }

        @Override
        public void onEventsChanged(MatchEvent[] events) throws RemoteException {
            // A different length, or the first index where equals fails, triggers a rebuild; for
            // example, 5 stored events and 6 new ones refresh at once, while two equal arrays of 5
            // leave the views untouched.
            boolean refresh = MatchSummaryView.this.events == null || events.length != MatchSummaryView.this.events.length;
            if (!refresh) {
                for (int i = 0, l = MatchSummaryView.this.events.length; i < l; i++) {
                    if (!MatchSummaryView.this.events[i].equals(events[i])) {
                        refresh = true;
                        break;
                    }
                }
            }

            if(refresh) {
                MatchSummaryView.this.events = events;
                MatchSummaryView.this.refresh();
            }
        }
    }

}
