/*
 * A coming fixture, carried across Parcels and into the cache as versioned JSON. writeToParcel and
 * the private Parcel constructor must list the fields in the same order, and write and
 * CACHEABLE_CREATOR.read must use the same keys. A null date is parcelled as the NO_DATE marker
 * and turned back into null on read.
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
 * A coming match of the <code>fixtures</code> adapter.
 */
public class FixturesEntry implements Parcelable, Cacheable {

	public FixturesEntry() {
		super();
	}

	private FixturesEntry(Parcel in) {
		id = in.readString();
		long time = in.readLong();
		// writeToParcel puts the time in this same slot, after id and before homeName. Only
		// NO_DATE reads back as null; any other long becomes a Date.
		date = (time != NO_DATE) ? new Date(time) : null;
		homeName = in.readString();
		awayName = in.readString();
		competition = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeLong((date != null) ? date.getTime() : NO_DATE);
		dest.writeString(homeName);
		dest.writeString(awayName);
		dest.writeString(competition);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		putVersion(jsonObject, VERSION);
		putString(jsonObject, "id", id);
		putDate(jsonObject, "date", date);
		putString(jsonObject, "homeName", homeName);
		putString(jsonObject, "awayName", awayName);
		putString(jsonObject, "competition", competition);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FixturesEntry)) {
			return false;
		}
		FixturesEntry f = (FixturesEntry)o;
		// Dates need their own null-safe comparison, since TextUtils.equals only takes character
		// sequences; two nulls compare equal in every clause.
		return TextUtils.equals(id, f.id) && ((date == null) ? (f.date == null) : date.equals(f.date))
				&& TextUtils.equals(homeName, f.homeName) && TextUtils.equals(awayName, f.awayName)
				&& TextUtils.equals(competition, f.competition);
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal entries hash alike;
		// Arrays.hashCode counts null elements as 0.
		return Arrays.hashCode(new Object[] { id, date, homeName, awayName, competition });
	}

	// DATA

	private static final int VERSION = 1;
	/**
	 * Long.MIN_VALUE marks a null date in the Parcel.
	 */
	private static final long NO_DATE = Long.MIN_VALUE;

	public static final Parcelable.Creator<FixturesEntry> CREATOR = new Parcelable.Creator<FixturesEntry>() {

		@Override
		public FixturesEntry createFromParcel(Parcel in) {
			return new FixturesEntry(in);
		}

		@Override
		public FixturesEntry[] newArray(int size) {
			return new FixturesEntry[size];
		}

	};

	static final CacheableCreator<FixturesEntry> CACHEABLE_CREATOR = new CacheableCreator<FixturesEntry>() {

		@Override
		FixturesEntry read(JSONObject jsonObject) throws JSONException {
			checkVersion(jsonObject, VERSION);
			FixturesEntry entry = new FixturesEntry();
			entry.id = getString(jsonObject, "id");
			entry.date = getDate(jsonObject, "date");
			entry.homeName = getString(jsonObject, "homeName");
			entry.awayName = getString(jsonObject, "awayName");
			entry.competition = getString(jsonObject, "competition");
			return entry;
		}

		@Override
		FixturesEntry[] newArray(int length) {
			return new FixturesEntry[length];
		}

	};

	public String id; // the match id
	public Date date; // the kick-off
	public String homeName;
	public String awayName;
	public String competition;

}
