/*
 * A match from the matches and match adapters, carried in Parcels and into the cache as versioned
 * JSON. The four flags travel as ints 1 or 0 in the Parcel and as booleans in JSON, and a null
 * date travels as NO_DATE. writeToParcel and the private Parcel constructor must keep one field
 * order, and write and CACHEABLE_CREATOR.read must use the same keys. Adding a field therefore
 * means touching all four, plus equals.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import static tv.tok.fcbarcelonachina.lightstreamer.Cacheable.JsonFields.*;

/**
 * A match of the <code>matches</code> and <code>match</code> adapters.
 */
public class Match implements Parcelable, Cacheable {

	public Match() {
		super();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: id, status, the four flags,
	 * names, logos, scores, date, then competition, day, stadium and managers.
	 */
	private Match(Parcel in) {
		id = in.readString();
		status = in.readString();
		// Any non-zero int reads back as true, which matches the 1 or 0 written below.
		live = in.readInt() != 0;
		inProgress = in.readInt() != 0;
		followed = in.readInt() != 0;
		hasDetails = in.readInt() != 0;
		homeName = in.readString();
		awayName = in.readString();
		homeLogoUrl = in.readString();
		awayLogoUrl = in.readString();
		homeScore = in.readString();
		awayScore = in.readString();
		long time = in.readLong();
		// Only NO_DATE reads back as null; every other long becomes a Date.
		date = (time != NO_DATE) ? new Date(time) : null;
		competition = in.readString();
		day = in.readString();
		stadium = in.readString();
		homeManager = in.readString();
		awayManager = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(status);
		dest.writeInt(live ? 1 : 0);
		dest.writeInt(inProgress ? 1 : 0);
		dest.writeInt(followed ? 1 : 0);
		dest.writeInt(hasDetails ? 1 : 0);
		dest.writeString(homeName);
		dest.writeString(awayName);
		dest.writeString(homeLogoUrl);
		dest.writeString(awayLogoUrl);
		dest.writeString(homeScore);
		dest.writeString(awayScore);
		// The date sits between awayScore and competition in both the writer and the reader;
		// moving it in only one of them shifts every later field.
		dest.writeLong((date != null) ? date.getTime() : NO_DATE);
		dest.writeString(competition);
		dest.writeString(day);
		dest.writeString(stadium);
		dest.writeString(homeManager);
		dest.writeString(awayManager);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		// write lists the same keys that CACHEABLE_CREATOR.read reads back. homeScore and
		// awayScore are kept as strings, like the names.
		putVersion(jsonObject, VERSION);
		putString(jsonObject, "id", id);
		putString(jsonObject, "status", status);
		putBoolean(jsonObject, "live", live);
		putBoolean(jsonObject, "inProgress", inProgress);
		putBoolean(jsonObject, "followed", followed);
		putBoolean(jsonObject, "hasDetails", hasDetails);
		putString(jsonObject, "homeName", homeName);
		putString(jsonObject, "awayName", awayName);
		putString(jsonObject, "homeLogoUrl", homeLogoUrl);
		putString(jsonObject, "awayLogoUrl", awayLogoUrl);
		putString(jsonObject, "homeScore", homeScore);
		putString(jsonObject, "awayScore", awayScore);
		putDate(jsonObject, "date", date);
		putString(jsonObject, "competition", competition);
		putString(jsonObject, "day", day);
		putString(jsonObject, "stadium", stadium);
		putString(jsonObject, "homeManager", homeManager);
		putString(jsonObject, "awayManager", awayManager);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Match)) {
			return false;
		}
		Match m = (Match)o;
		return TextUtils.equals(id, m.id) && TextUtils.equals(status, m.status) && (live == m.live)
				&& (inProgress == m.inProgress) && (followed == m.followed) && (hasDetails == m.hasDetails)
				&& TextUtils.equals(homeName, m.homeName) && TextUtils.equals(awayName, m.awayName)
				&& TextUtils.equals(homeLogoUrl, m.homeLogoUrl) && TextUtils.equals(awayLogoUrl, m.awayLogoUrl)
				&& TextUtils.equals(homeScore, m.homeScore) && TextUtils.equals(awayScore, m.awayScore)
				&& ((date == null) ? (m.date == null) : date.equals(m.date))
				&& TextUtils.equals(competition, m.competition) && TextUtils.equals(day, m.day)
				&& TextUtils.equals(stadium, m.stadium) && TextUtils.equals(homeManager, m.homeManager)
				&& TextUtils.equals(awayManager, m.awayManager);
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, so equal matches still hash alike.
		// Matches that differ only in logos, competition, day, stadium or managers share a hash.
		return Arrays.hashCode(new Object[] { id, status, live, inProgress, followed, hasDetails, homeName,
				awayName, homeScore, awayScore, date });
	}

	// DATA

	private static final int VERSION = 1;
	/**
	 * Long.MIN_VALUE marks a null date in the Parcel.
	 */
	private static final long NO_DATE = Long.MIN_VALUE;

	/**
	 * CREATOR serves Parcel reads of single matches and, through newArray, of Match arrays.
	 */
	public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>() {

		@Override
		public Match createFromParcel(Parcel in) {
			return new Match(in);
		}

		@Override
		public Match[] newArray(int size) {
			return new Match[size];
		}

	};

	static final CacheableCreator<Match> CACHEABLE_CREATOR = new CacheableCreator<Match>() {

		@Override
		Match read(JSONObject jsonObject) throws JSONException {
			// checkVersion gets the same VERSION that write stores, so both sides must change
			// together when the JSON layout changes.
			checkVersion(jsonObject, VERSION);
			Match match = new Match();
			match.id = getString(jsonObject, "id");
			match.status = getString(jsonObject, "status");
			match.live = getBoolean(jsonObject, "live");
			match.inProgress = getBoolean(jsonObject, "inProgress");
			match.followed = getBoolean(jsonObject, "followed");
			match.hasDetails = getBoolean(jsonObject, "hasDetails");
			match.homeName = getString(jsonObject, "homeName");
			match.awayName = getString(jsonObject, "awayName");
			match.homeLogoUrl = getString(jsonObject, "homeLogoUrl");
			match.awayLogoUrl = getString(jsonObject, "awayLogoUrl");
			match.homeScore = getString(jsonObject, "homeScore");
			match.awayScore = getString(jsonObject, "awayScore");
			match.date = getDate(jsonObject, "date");
			match.competition = getString(jsonObject, "competition");
			match.day = getString(jsonObject, "day");
			match.stadium = getString(jsonObject, "stadium");
			match.homeManager = getString(jsonObject, "homeManager");
			match.awayManager = getString(jsonObject, "awayManager");
			return match;
		}

		@Override
		Match[] newArray(int length) {
			return new Match[length];
		}

	};

	public String id; // the match id (the item of the match adapter)
	public String status; // see MatchStatus
	public boolean live; // the match is the live one of the day
	public boolean inProgress; // the match is being played
	public boolean followed; // the match opens by itself when it starts
	public boolean hasDetails; // events and comments are published for the match
	public String homeName;
	public String awayName;
	public String homeLogoUrl;
	public String awayLogoUrl;
	public String homeScore;
	public String awayScore;
	public Date date; // the kick-off
	public String competition;
	public String day;
	public String stadium;
	public String homeManager;
	public String awayManager;

}
