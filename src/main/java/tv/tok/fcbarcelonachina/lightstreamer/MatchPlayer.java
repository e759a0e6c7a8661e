/*
 * Holds one line-up player as two strings, jersey and name. Converts it to and from a Parcel for
 * Binder transfer and a versioned JSON object for the cache.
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
 * A player of a match line-up.
 */
public class MatchPlayer implements Parcelable, Cacheable {

	public MatchPlayer() {
		super();
	}

	/**
	 * Reads in the order writeToParcel writes, jersey then name. Changing one order without the
	 * other would swap the two fields.
	 */
	private MatchPlayer(Parcel in) {
		jersey = in.readString();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(jersey);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		// The version is stored next to the fields so that CACHEABLE_CREATOR can pass the stored
		// version to checkVersion when reading it back.
		putVersion(jsonObject, VERSION);
		putString(jsonObject, "jersey", jersey);
		putString(jsonObject, "name", name);
	}

	@Override
	public boolean equals(Object o) {
		// Compares both fields null-safely, so two players with jersey "10" and a null name are
		// equal. hashCode hashes the same two fields, keeping equal players in the same bucket.
		return (o instanceof MatchPlayer) && TextUtils.equals(jersey, ((MatchPlayer)o).jersey)
				&& TextUtils.equals(name, ((MatchPlayer)o).name);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { jersey, name });
	}

	// DATA

	private static final int VERSION = 1;

	public static final Parcelable.Creator<MatchPlayer> CREATOR = new Parcelable.Creator<MatchPlayer>() {

		@Override
		public MatchPlayer createFromParcel(Parcel in) {
			return new MatchPlayer(in);
		}

		@Override
		public MatchPlayer[] newArray(int size) {
			return new MatchPlayer[size];
		}

	};

	static final CacheableCreator<MatchPlayer> CACHEABLE_CREATOR = new CacheableCreator<MatchPlayer>() {

		@Override
		MatchPlayer read(JSONObject jsonObject) throws JSONException {
			// checkVersion gets VERSION before any field is read; this is the same constant that
			// write stores.
			checkVersion(jsonObject, VERSION);
			MatchPlayer player = new MatchPlayer();
			player.jersey = getString(jsonObject, "jersey");
			player.name = getString(jsonObject, "name");
			return player;
		}

		@Override
		MatchPlayer[] newArray(int length) {
			return new MatchPlayer[length];
		}

	};

	public String jersey; // the jersey number
	public String name;

}
