/*
 * Holds one standings row: position, team and points. Converts it to and from a Parcel and a
 * versioned JSON object, keeping the order position, team, points in every reader and writer.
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
 * A row of a standings table of the <code>standings</code> adapter.
 */
public class StandingsEntry implements Parcelable, Cacheable {

	public StandingsEntry() {
		super();
	}

	private StandingsEntry(Parcel in) {
		// position and points travel as ints, read with readInt from the same slots that
		// writeToParcel fills with writeInt.
		position = in.readInt();
		team = in.readString();
		points = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(position);
		dest.writeString(team);
		dest.writeInt(points);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		putVersion(jsonObject, VERSION);
		putInt(jsonObject, "position", position);
		putString(jsonObject, "team", team);
		putInt(jsonObject, "points", points);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StandingsEntry)) {
			return false;
		}
		StandingsEntry s = (StandingsEntry)o;
		// Compares the ints by value and team null-safely. For example, a row with position 1, a
		// null team and 0 points equals any other such row.
		return (position == s.position) && TextUtils.equals(team, s.team) && (points == s.points);
	}

	@Override
	public int hashCode() {
		// The ints are boxed into the array, and the hash covers the same three fields that equals
		// compares.
		return Arrays.hashCode(new Object[] { position, team, points });
	}

	// DATA

	private static final int VERSION = 1;

	public static final Parcelable.Creator<StandingsEntry> CREATOR = new Parcelable.Creator<StandingsEntry>() {

		@Override
		public StandingsEntry createFromParcel(Parcel in) {
			return new StandingsEntry(in);
		}

		@Override
		public StandingsEntry[] newArray(int size) {
			return new StandingsEntry[size];
		}

	};

	static final CacheableCreator<StandingsEntry> CACHEABLE_CREATOR = new CacheableCreator<StandingsEntry>() {

		@Override
		StandingsEntry read(JSONObject jsonObject) throws JSONException {
			checkVersion(jsonObject, VERSION);
			StandingsEntry entry = new StandingsEntry();
			// Read with getInt, matching the putInt calls used by write.
			entry.position = getInt(jsonObject, "position");
			entry.team = getString(jsonObject, "team");
			entry.points = getInt(jsonObject, "points");
			return entry;
		}

		@Override
		StandingsEntry[] newArray(int length) {
			return new StandingsEntry[length];
		}

	};

	public int position;
	public String team;
	public int points;

}
