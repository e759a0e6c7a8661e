/*
 * An event of a match with its minute, players, type code and team code, parcelled as five strings
 * and cached as versioned JSON. The is methods compare type and team with the TYPE_ and TEAM_
 * constants, so any other code, including null, makes them false. A SECOND_YELLOW_CARD event
 * counts as both a yellow and a red card.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import static tv.tok.fcbarcelonachina.lightstreamer.Cacheable.JsonFields.*;

/**
 * An event of a match: a goal, a card or a substitution of the home or the away team.
 */
public class MatchEvent implements Parcelable, Cacheable {

	public MatchEvent() {
		super();
	}

	private MatchEvent(Parcel in) {
		// Same order as writeToParcel: time, player, otherPlayer, type, team.
		time = in.readString();
		player = in.readString();
		otherPlayer = in.readString();
		type = in.readString();
		team = in.readString();
	}

	public boolean isGoal() {
		// The constant comes first, so a null type returns false instead of throwing.
		return TYPE_GOAL.equals(type);
	}

	/**
	 * Own goals have their own code, so isGoal is false for them; the same holds for PENALTY_GOAL.
	 */
	public boolean isOwnGoal() {
		return TYPE_OWN_GOAL.equals(type);
	}

	public boolean isPenaltyGoal() {
		return TYPE_PENALTY_GOAL.equals(type);
	}

	public boolean isYellowCard() {
		// Example: type SECOND_YELLOW_CARD makes both isYellowCard and isRedCard true, so a caller
		// that checks both sees one event in both groups.
		return TYPE_YELLOW_CARD.equals(type) || TYPE_SECOND_YELLOW_CARD.equals(type);
	}

	public boolean isRedCard() {
		return TYPE_RED_CARD.equals(type) || TYPE_SECOND_YELLOW_CARD.equals(type);
	}

	public boolean isSubstitution() {
		return TYPE_SUBSTITUTION.equals(type);
	}

	/**
	 * isHome and isAway are both false for a team that matches neither code.
	 */
	public boolean isHome() {
		return TEAM_HOME.equals(team);
	}

	public boolean isAway() {
		return TEAM_AWAY.equals(team);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(player);
		dest.writeString(otherPlayer);
		dest.writeString(type);
		dest.writeString(team);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		putVersion(jsonObject, VERSION);
		putString(jsonObject, "time", time);
		putString(jsonObject, "player", player);
		putString(jsonObject, "otherPlayer", otherPlayer);
		putString(jsonObject, "type", type);
		putString(jsonObject, "team", team);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MatchEvent)) {
			return false;
		}
		MatchEvent e = (MatchEvent)o;
		// All five strings must match, so two events that differ only in otherPlayer are distinct.
		return TextUtils.equals(time, e.time) && TextUtils.equals(player, e.player)
				&& TextUtils.equals(otherPlayer, e.otherPlayer) && TextUtils.equals(type, e.type)
				&& TextUtils.equals(team, e.team);
	}

	@Override
	public int hashCode() {
		// Hashes the same five strings that equals compares.
		return Arrays.hashCode(new Object[] { time, player, otherPlayer, type, team });
	}

	// DATA

	private static final int VERSION = 1;

	/**
	 * These codes are compared as exact, case-sensitive strings with the type and team fields read
	 * from the JSON.
	 */
	public static final String TYPE_GOAL = "GOAL";
	public static final String TYPE_OWN_GOAL = "OWN_GOAL";
	public static final String TYPE_PENALTY_GOAL = "PENALTY_GOAL";
	public static final String TYPE_YELLOW_CARD = "YELLOW_CARD";
	public static final String TYPE_RED_CARD = "RED_CARD";
	public static final String TYPE_SECOND_YELLOW_CARD = "SECOND_YELLOW_CARD"; // both a yellow and a red card
	public static final String TYPE_SUBSTITUTION = "SUBSTITUTION";
	public static final String TEAM_HOME = "HOME";
	public static final String TEAM_AWAY = "AWAY";

	public static final Parcelable.Creator<MatchEvent> CREATOR = new Parcelable.Creator<MatchEvent>() {

		@Override
		public MatchEvent createFromParcel(Parcel in) {
			return new MatchEvent(in);
		}

		@Override
		public MatchEvent[] newArray(int size) {
			return new MatchEvent[size];
		}

	};

	static final CacheableCreator<MatchEvent> CACHEABLE_CREATOR = new CacheableCreator<MatchEvent>() {

		@Override
		MatchEvent read(JSONObject jsonObject) throws JSONException {
			checkVersion(jsonObject, VERSION);
			MatchEvent event = new MatchEvent();
			event.time = getString(jsonObject, "time");
			event.player = getString(jsonObject, "player");
			event.otherPlayer = getString(jsonObject, "otherPlayer");
			event.type = getString(jsonObject, "type");
			event.team = getString(jsonObject, "team");
			return event;
		}

		@Override
		MatchEvent[] newArray(int length) {
			return new MatchEvent[length];
		}

	};

	public String time; // the minute of the match
	public String player; // the scorer, the booked player or the player going out
	public String otherPlayer; // the player coming in
	public String type; // one of the TYPE_ codes
	public String team; // TEAM_HOME or TEAM_AWAY

}
