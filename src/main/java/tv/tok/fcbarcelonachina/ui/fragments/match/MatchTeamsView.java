/*
 * Shows the home and away squads for one match side by side: a manager row, a lineup header, the
 * first eleven players, a substitutes header, then the rest. A MatchClient created in start feeds
 * MatchTeamsListener, which stores the match and player arrays and rebuilds only the changed part:
 * updateHeader for the managers, and rebuildHomePlayers or rebuildAwayPlayers for each squad. Each
 * path ends in updateVisibility, which shows one of three panels: loader, no-data or content.
 * setMatchKey must be called before start, because the client is created there.
 */
package tv.tok.fcbarcelonachina.ui.fragments.match;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchClient;
import tv.tok.fcbarcelonachina.lightstreamer.MatchComment;
import tv.tok.fcbarcelonachina.lightstreamer.MatchEvent;
import tv.tok.fcbarcelonachina.lightstreamer.MatchListener;
import tv.tok.fcbarcelonachina.lightstreamer.MatchPlayer;

public class MatchTeamsView extends FrameLayout {

    private Context context;
    /**
     * Base vertical gap between rows in pixels, rounded from a dimension resource. Manager rows
     * get twice this and the eleventh player three times it.
     */
    private int spacingPx;

    private String matchKey;
    private MatchClient stream;

    private View loader;
    private View noData;
    private View content;
    private LinearLayout homeList;
    private LinearLayout awayList;

    /**
     * These three start null, which updateVisibility treats as data not yet received.
     */
    private Match match = null;
    private MatchPlayer[] homePlayers = null;
    private MatchPlayer[] awayPlayers = null;

    private PlayerRow homeManagerRow;
    private PlayerRow awayManagerRow;

    public MatchTeamsView(Context context) {
        super(context);
        init(context);
    }

    public MatchTeamsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatchTeamsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so every construction path builds the same child layout.
     */
    private void init(Context context) {
        this.context = context;
        spacingPx = Math.round(this.context.getResources().getDimension(R.dimen.match_players_vertical_spacing));

        // Inflated without attaching so its children can be found and prepared first; addView
        // attaches it once the manager rows exist.
        View v = LayoutInflater.from(this.context).inflate(R.layout.fragment_match_teams, this, false);

        loader = v.findViewById(R.id.match_teams_loader);
        noData = v.findViewById(R.id.match_teams_nodata);
        content = v.findViewById(R.id.match_teams_content);

        homeList = (LinearLayout) v.findViewById(R.id.home_team_players);
        awayList = (LinearLayout) v.findViewById(R.id.away_team_players);

        // Each list's manager row is created first and so stays at child index 0; the rebuild
        // methods rely on this and only remove children from index 1 onward.
        homeManagerRow = createManagerRow(homeList, true);
        awayManagerRow = createManagerRow(awayList, false);

        // Manager rows put a section-styled label in the jersey column and the manager's name in
        // the name column.
        homeManagerRow.jerseyText.setText(R.string.manager);
        TextViewCompat.setTextAppearance(homeManagerRow.jerseyText, R.style.Section_Label);

        awayManagerRow.jerseyText.setText(R.string.manager);
        TextViewCompat.setTextAppearance(awayManagerRow.jerseyText, R.style.Section_Label);

        // Hidden until a match with a manager name arrives.
        homeManagerRow.root.setVisibility(View.GONE);
        awayManagerRow.root.setVisibility(View.GONE);

        addView(v);

        // Sets the starting state: with no match yet, the manager rows stay hidden and the loader
        // shows.
        updateHeader();
    }

    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    /**
     * The client is created once, on the first start with a non-empty key; later calls only
     * reconnect it. Without a key, start does nothing.
     */
    public void start() {
        if (!TextUtils.isEmpty(matchKey) && stream == null) {
            stream = new MatchClient(context, matchKey, new MatchTeamsListener());
        }

        if (stream != null) {
            stream.connect();
        }
    }

    public void stop() {
        if (stream != null) {
            stream.disconnect();
        }
    }

    /**
     * Shows a manager row only when the match has a non-empty name for that side; otherwise the
     * row is cleared and hidden.
     */
    private void updateHeader() {

        if (match != null && !TextUtils.isEmpty(match.homeManager)) {
            homeManagerRow.nameText.setText(match.homeManager);
            homeManagerRow.root.setVisibility(View.VISIBLE);
        } else {
            homeManagerRow.nameText.setText("");
            homeManagerRow.root.setVisibility(View.GONE);
        }

        if (match != null && !TextUtils.isEmpty(match.awayManager)) {
            awayManagerRow.nameText.setText(match.awayManager);
            awayManagerRow.root.setVisibility(View.VISIBLE);
        } else {
            awayManagerRow.nameText.setText("");
            awayManagerRow.root.setVisibility(View.GONE);
        }

        updateVisibility();
    }

    /**
     * Rebuilds the home list from scratch on every change rather than updating rows in place.
     */
    private void rebuildHomePlayers() {

        // Keep only the manager row
        while (homeList.getChildCount() > 1) {
            homeList.removeViewAt(1);
        }

        if (homePlayers != null) {
            PlayerRow row;
            // For 18 players this adds the lineup header, rows for indexes 0 to 10, the
            // substitutes header after index 10, then rows 11 to 17. An empty array adds nothing,
            // not even the lineup header.
            for (int i = 0; i < homePlayers.length; ++i) {
                if (i == 0) {
                    row = createSectionRow(homeList, true);
                    row.nameText.setText(context.getString(R.string.match_summary_squad_lineup));
                    TextViewCompat.setTextAppearance(row.nameText, R.style.Section_Label);
                }
                row = createPlayerRow(homeList, true, i);

                row.jerseyText.setText(nullToEmpty(homePlayers[i].jersey));
                row.nameText.setText(nullToEmpty(homePlayers[i].name));

                if (i == 10) {
                    row = createSectionRow(homeList, true);
                    row.nameText.setText(context.getString(R.string.match_summary_squad_substitutes));
                    TextViewCompat.setTextAppearance(row.nameText, R.style.Section_Label);
                }
            }
        }
        updateVisibility();
    }

    /**
     * Same structure as the home list, built with the away row layouts.
     */
    private void rebuildAwayPlayers() {

        // Keep only the manager row
        while (awayList.getChildCount() > 1) {
            awayList.removeViewAt(1);
        }

        if (awayPlayers != null) {
            PlayerRow row;
            for (int i = 0; i < awayPlayers.length; ++i) {
                if (i == 0) {
                    row = createSectionRow(awayList, false);
                    row.nameText.setText(context.getString(R.string.match_summary_squad_lineup));
                    TextViewCompat.setTextAppearance(row.nameText, R.style.Section_Label);
                }
                row = createPlayerRow(awayList, false, i);

                row.jerseyText.setText(nullToEmpty(awayPlayers[i].jersey));
                row.nameText.setText(nullToEmpty(awayPlayers[i].name));

                if (i == 10) {
                    row = createSectionRow(awayList, false);
                    row.nameText.setText(context.getString(R.string.match_summary_squad_substitutes));
                    TextViewCompat.setTextAppearance(row.nameText, R.style.Section_Label);
                }
            }
        }

        updateVisibility();
    }

    /**
     * A match that is not live always shows no-data, whatever player arrays are held. A live match
     * shows content only when both squads are non-empty: 18 home and 0 away players gives no-data.
     */
    private void updateVisibility() {
        if (match == null || (match.live && (homePlayers == null || awayPlayers == null))) {
            // The match data or the players are not ready yet

            loader.setVisibility(View.VISIBLE);
            noData.setVisibility(View.INVISIBLE);
            content.setVisibility(View.INVISIBLE);

        } else if (!match.live) {
            // The match is not live
            loader.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
            content.setVisibility(View.INVISIBLE);

        } else {
            // The match is live

            loader.setVisibility(View.INVISIBLE);

            if (homePlayers.length != 0 && awayPlayers.length != 0) {
                noData.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the dedicated manager layouts and adds the row to the list at once, with a bottom
     * margin of twice the base spacing.
     */
    private PlayerRow createManagerRow(LinearLayout parentLayout, boolean home) {

        PlayerRow row = new PlayerRow();

        row.root = LayoutInflater
                .from(context)
                .inflate(home ?
                        R.layout.fragment_match_teams_item_home_manager :
                        R.layout.fragment_match_teams_item_away_manager,
                        parentLayout, false);

        row.jerseyText = (TextView) row.root.findViewById(R.id.team_player_jersey);

        row.nameText = (TextView) row.root.findViewById(R.id.team_player_name);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = spacingPx * 2;
        parentLayout.addView(row.root, rowParams);

        return row;
    }

    /**
     * idx is the position in the player array, so index 10 is the eleventh player.
     */
    private PlayerRow createPlayerRow(LinearLayout parentLayout, boolean home, int idx) {

        PlayerRow row = new PlayerRow();

        row.root = LayoutInflater
                .from(context)
                .inflate(home ?
                                R.layout.fragment_match_teams_item_home :
                                R.layout.fragment_match_teams_item_away,
                        parentLayout, false);

        row.jerseyText = (TextView) row.root.findViewById(R.id.team_player_jersey);

        row.nameText = (TextView) row.root.findViewById(R.id.team_player_name);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Extra space after the last lineup player, before the substitutes
        rowParams.bottomMargin = ((idx == 10) ? spacingPx * 3 : spacingPx);
        parentLayout.addView(row.root, rowParams);

        return row;
    }

    /**
     * Section headers reuse the player row layout with the default zero margins; callers write the
     * header text into nameText.
     */
    private PlayerRow createSectionRow(LinearLayout parentLayout, boolean home) {
        PlayerRow row = new PlayerRow();

        row.root = LayoutInflater
                .from(context)
                .inflate(home ?
                                R.layout.fragment_match_teams_item_home :
                                R.layout.fragment_match_teams_item_away,
                        parentLayout, false);

        row.jerseyText = (TextView) row.root.findViewById(R.id.team_player_jersey);

        row.nameText = (TextView) row.root.findViewById(R.id.team_player_name);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLayout.addView(row.root, rowParams);

        return row;
    }

    private class MatchTeamsListener extends MatchListener.Adapter {

        /**
         * Only the manager rows depend on the match itself, so a changed match just updates the
         * header, which also refreshes the visible panel.
         */
        @Override
        public void onMatchChanged(Match match) {
            if (MatchTeamsView.this.match == null || !MatchTeamsView.this.match.equals(match)) {
                MatchTeamsView.this.match = match;
                updateHeader();
            }
        }

        @Override
        public void onHomePlayersChanged(MatchPlayer[] value) {
            // A change is first data, a different length, or an element at the same index that
            // differs by equals. For example, the same 18 players with two swapped counts as
            // changed and rebuilds the whole list.
            boolean changed = MatchTeamsView.this.homePlayers == null
                    || MatchTeamsView.this.homePlayers.length != value.length;

            if (!changed) {
                // The arrays' length is same
                int length = MatchTeamsView.this.homePlayers.length;
                for (int i = 0; i < length; ++i) {
                    if (!MatchTeamsView.this.homePlayers[i].equals(value[i])) {
                        changed = true;
                        break;
                    }
                }
            }

            if (changed) {
                // The incoming array reference is stored and becomes the basis for the next
                // comparison.
                MatchTeamsView.this.homePlayers = value;
                rebuildHomePlayers();
            }
        }

        @Override
        public void onAwayPlayersChanged(MatchPlayer[] value) {
            // Same comparison as for the home squad.
            boolean changed = MatchTeamsView.this.awayPlayers == null
                    || MatchTeamsView.this.awayPlayers.length != value.length;

            if (!changed) {
                // The arrays' length is same
                int length = MatchTeamsView.this.awayPlayers.length;
                for (int i = 0; i < length; ++i) {
                    if (!MatchTeamsView.this.awayPlayers[i].equals(value[i])) {
                        changed = true;
                        break;
                    }
                }
            }

            if (changed) {
                MatchTeamsView.this.awayPlayers = value;
                rebuildAwayPlayers();
            }
        }

        @Override
        public void onCommentsChanged(MatchComment[] comments) {}

        @Override
        public void onEventsChanged(MatchEvent[] events) throws RemoteException {}
    }

    /**
     * Holds the inflated row and its two text views so callers can fill them after creation.
     */
    private class PlayerRow {
        private View root;
        private TextView jerseyText;
        private TextView nameText;
    }

    private String nullToEmpty(String in) {
        return in == null ? "" : in;
    }
}
