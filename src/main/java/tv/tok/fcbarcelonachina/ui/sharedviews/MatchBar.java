/*
 * Inflates view_matchbar into itself and reports taps on the whole bar to an OnMatchClickListener.
 * setMatch stores the match and writes its logos, names, score and status into the inflated views.
 * A tap hands back whichever match was set last.
 */
package tv.tok.fcbarcelonachina.ui.sharedviews;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchStatus;

/**
 * A match's teams with their logos, the score and the status; a tap tells the listener.
 */
public class MatchBar extends LinearLayout {

    private Match match;
    private OnMatchClickListener listener;

    public MatchBar(Context context) {
        super(context);
        inflate(context, R.layout.view_matchbar, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Before any setMatch, match is null and the listener receives null.
                    listener.onMatchClicked(match);
                }
            }
        });
    }

    public void setMatch(Match match) {
        // The views are looked up again on each call. The score joins both scores around " - ", so
        // homeScore "2" with a null awayScore gives "2 - ", and no scores give " - ".
        this.match = match;
        ((WebImageView) findViewById(R.id.matchbar_home_logo)).setImageUrl(match.homeLogoUrl);
        ((WebImageView) findViewById(R.id.matchbar_away_logo)).setImageUrl(match.awayLogoUrl);
        ((TextView) findViewById(R.id.matchbar_home_name)).setText(match.homeName);
        ((TextView) findViewById(R.id.matchbar_away_name)).setText(match.awayName);
        ((TextView) findViewById(R.id.matchbar_score)).setText(nullToEmpty(match.homeScore) + " - " + nullToEmpty(match.awayScore));
        ((TextView) findViewById(R.id.matchbar_status)).setText(MatchStatus.statusText(getContext(), match.status));
    }

    public void setListener(OnMatchClickListener listener) {
        this.listener = listener;
    }

    private String nullToEmpty(String in) {
        return in == null ? "" : in;
    }

    public interface OnMatchClickListener {
        void onMatchClicked(Match match);
    }

}
