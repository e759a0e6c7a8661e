/*
 * Shows the pre-match screen for one match: team logos and names, kick-off date, an opening time,
 * and the competition, day and stadium rows. A MatchClient built from the match key feeds
 * MatchEmptyListener, which stores each new Match and calls updateViews to redraw every widget
 * from it. The owner drives the connection through start and stop, and the view only shows blank
 * fields until a match arrives.
 */
package tv.tok.fcbarcelonachina.ui.fragments.match;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchClient;
import tv.tok.fcbarcelonachina.lightstreamer.MatchComment;
import tv.tok.fcbarcelonachina.lightstreamer.MatchEvent;
import tv.tok.fcbarcelonachina.lightstreamer.MatchListener;
import tv.tok.fcbarcelonachina.lightstreamer.MatchPlayer;
import tv.tok.fcbarcelonachina.ui.sharedviews.WebImageView;

/**
 * The view is only built in code with a match key, so it lacks the constructors used by layout
 * inflation, and the lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class MatchEmptyView extends FrameLayout {

    private Context context;

    /**
     * Null when the match key is empty; start and stop then do nothing and the view keeps its
     * blank state.
     */
    private MatchClient stream;
    private Match match;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat openingTimeFormat;

    public MatchEmptyView(@NonNull Context context, String matchKey) {
        super(context);

        this.context = context;

        // Both formats take their patterns from string resources and their locale from
        // AppConfig.language, so dates follow the app's language rather than the device default.
        dateFormat = new SimpleDateFormat(
                this.context.getString(R.string.match_date_time_format),
                new Locale(AppConfig.language));
        openingTimeFormat = new SimpleDateFormat(
                this.context.getString(R.string.match_empty_opening_time_format),
                new Locale(AppConfig.language));

        if (!TextUtils.isEmpty(matchKey)) {
            stream = new MatchClient(this.context, matchKey, new MatchEmptyListener());
        }

        // Inflate Layout Views
        LayoutInflater.from(this.context)
                .inflate(R.layout.fragment_match_empty, this, true);

        // Must run after inflation because updateViews finds its widgets by id; with no match yet
        // it blanks every field and hides the teams block.
        updateViews();
    }

    public void start() {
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
     * Looks the widgets up again on each call instead of caching them, then fills them all from
     * the current match.
     */
    private void updateViews() {
        View teamsLayout = findViewById(R.id.match_empty_teams);

        WebImageView homeTeamLogo = (WebImageView) findViewById(R.id.match_empty_home_logo);
        WebImageView awayTeamLogo = (WebImageView) findViewById(R.id.match_empty_away_logo);

        TextView homeTeamName = (TextView) findViewById(R.id.match_empty_home_name);
        TextView awayTeamName = (TextView) findViewById(R.id.match_empty_away_name);

        TextView dateText = (TextView) findViewById(R.id.match_empty_date);
        TextView competitionText = (TextView) findViewById(R.id.match_empty_competition);
        TextView dayText = (TextView) findViewById(R.id.match_empty_day);
        TextView stadiumText = (TextView) findViewById(R.id.match_empty_stadium);
        TextView openingTimeText = (TextView) findViewById(R.id.match_empty_opening_time);

        if (match == null) {

            teamsLayout.setVisibility(View.INVISIBLE);

            homeTeamLogo.setImageUrl(null);
            awayTeamLogo.setImageUrl(null);

            homeTeamName.setText("");
            awayTeamName.setText("");

            dateText.setText("");
            competitionText.setText("");
            dayText.setText("");
            stadiumText.setText("");
            openingTimeText.setText("");

        } else {

            teamsLayout.setVisibility(View.VISIBLE);

            // An empty URL is turned into null, so the logo view gets null for both a missing and
            // an empty address.
            homeTeamLogo.setImageUrl(TextUtils.isEmpty(match.homeLogoUrl) ? null : match.homeLogoUrl);
            awayTeamLogo.setImageUrl(TextUtils.isEmpty(match.awayLogoUrl) ? null : match.awayLogoUrl);

            homeTeamName.setText(nullToEmpty(match.homeName));
            awayTeamName.setText(nullToEmpty(match.awayName));

            if (match.date != null) {
                dateText.setText(dateFormat.format(match.date));
                // The opening time is one hour before kick-off: a match at 20:00 shows 19:00,
                // formatted with openingTimeFormat and inserted into the match_empty_opening_time
                // string.
                long openingTime = match.date.getTime() - DateUtils.HOUR_IN_MILLIS;
                openingTimeText.setText(
                        context.getString(R.string.match_empty_opening_time,
                                openingTimeFormat.format(new Date(openingTime))));
            } else {
                dateText.setText("");
                openingTimeText.setText("");
            }

            // Competition, day and stadium each get their own row, which is hidden with GONE when
            // the value is null or empty so no blank line is left.
            String competition = nullToEmpty(match.competition);
            if (competition.length() > 0) {
                competitionText.setText(competition);
                competitionText.setVisibility(View.VISIBLE);
            } else {
                competitionText.setVisibility(View.GONE);
            }

            String day = nullToEmpty(match.day);
            if (day.length() > 0) {
                dayText.setText(day);
                dayText.setVisibility(View.VISIBLE);
            } else {
                dayText.setVisibility(View.GONE);
            }

            String stadium = nullToEmpty(match.stadium);
            if (stadium.length() > 0) {
                stadiumText.setText(stadium);
                stadiumText.setVisibility(View.VISIBLE);
            } else {
                stadiumText.setVisibility(View.GONE);
            }
        }
    }

    private String nullToEmpty(String in) {
        return in == null ? "" : in;
    }

    /**
     * Only the match summary matters here, so the player, comment and event callbacks do nothing.
     */
    private class MatchEmptyListener extends MatchListener.Adapter {

        @Override
        public void onMatchChanged(Match match) throws RemoteException {
            // Redraws only when the incoming match differs by equals from the one shown, so
            // repeated identical updates cause no work.
            if (MatchEmptyView.this.match == null || !MatchEmptyView.this.match.equals(match)) {
                MatchEmptyView.this.match = match;
                updateViews();
            }
        }

        @Override
        public void onHomePlayersChanged(MatchPlayer[] players) throws RemoteException {}

        @Override
        public void onAwayPlayersChanged(MatchPlayer[] players) throws RemoteException {}

        @Override
        public void onCommentsChanged(MatchComment[] comments) throws RemoteException {}

        @Override
        public void onEventsChanged(MatchEvent[] events) throws RemoteException {}
    }
}
