/*
 * Carries a squad player's card, made of eleven string fields, to and from a Parcel and a
 * versioned JSON object. The Parcel constructor, writeToParcel, write and CACHEABLE_CREATOR.read
 * all walk the fields in the same order, from imageKey to bio. Adding a field means adding it at
 * the same place in all four. Values such as age, height and goalsScored stay strings and are
 * passed through as given.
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
 * The card of a squad player, as shown in the stats grid and its detail pages.
 */
public class PlayerCard implements Parcelable, Cacheable {

	public PlayerCard() {
		super();
	}

	/**
	 * Parcel values are positional and carry no names, so reads must follow writeToParcel's order.
	 * A read shifted by one would, for example, put the jersey value into name.
	 */
	private PlayerCard(Parcel in) {
		imageKey = in.readString();
		imageUrl = in.readString();
		jersey = in.readString();
		name = in.readString();
		role = in.readString();
		age = in.readString();
		height = in.readString();
		weight = in.readString();
		playedInSeason = in.readString();
		goalsScored = in.readString();
		bio = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageKey);
		dest.writeString(imageUrl);
		dest.writeString(jersey);
		dest.writeString(name);
		dest.writeString(role);
		dest.writeString(age);
		dest.writeString(height);
		dest.writeString(weight);
		dest.writeString(playedInSeason);
		dest.writeString(goalsScored);
		dest.writeString(bio);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		putVersion(jsonObject, VERSION);
		putString(jsonObject, "imageKey", imageKey);
		putString(jsonObject, "imageUrl", imageUrl);
		putString(jsonObject, "jersey", jersey);
		putString(jsonObject, "name", name);
		putString(jsonObject, "role", role);
		putString(jsonObject, "age", age);
		putString(jsonObject, "height", height);
		putString(jsonObject, "weight", weight);
		putString(jsonObject, "playedInSeason", playedInSeason);
		putString(jsonObject, "goalsScored", goalsScored);
		putString(jsonObject, "bio", bio);
	}

	@Override
	public boolean equals(Object o) {
		// Every field takes part and is compared null-safely with TextUtils.equals, so two cards
		// with all fields null are equal.
		if (!(o instanceof PlayerCard)) {
			return false;
		}
		PlayerCard c = (PlayerCard)o;
		return TextUtils.equals(imageKey, c.imageKey)
				&& TextUtils.equals(imageUrl, c.imageUrl)
				&& TextUtils.equals(jersey, c.jersey)
				&& TextUtils.equals(name, c.name)
				&& TextUtils.equals(role, c.role)
				&& TextUtils.equals(age, c.age)
				&& TextUtils.equals(height, c.height)
				&& TextUtils.equals(weight, c.weight)
				&& TextUtils.equals(playedInSeason, c.playedInSeason)
				&& TextUtils.equals(goalsScored, c.goalsScored)
				&& TextUtils.equals(bio, c.bio);
	}

	@Override
	public int hashCode() {
		// Hashes four of the fields that equals compares. Equal cards therefore always hash alike,
		// while cards differing only in, say, bio share a hash without breaking equality.
		return Arrays.hashCode(new Object[] { imageKey, jersey, name, role });
	}

	// DATA

	private static final int VERSION = 1;

	public static final Parcelable.Creator<PlayerCard> CREATOR = new Parcelable.Creator<PlayerCard>() {

		@Override
		public PlayerCard createFromParcel(Parcel in) {
			return new PlayerCard(in);
		}

		@Override
		public PlayerCard[] newArray(int size) {
			return new PlayerCard[size];
		}

	};

	static final CacheableCreator<PlayerCard> CACHEABLE_CREATOR = new CacheableCreator<PlayerCard>() {

		@Override
		PlayerCard read(JSONObject jsonObject) throws JSONException {
			// VERSION goes to checkVersion before any field is read; write stores the same
			// constant.
			checkVersion(jsonObject, VERSION);
			PlayerCard card = new PlayerCard();
			card.imageKey = getString(jsonObject, "imageKey");
			card.imageUrl = getString(jsonObject, "imageUrl");
			card.jersey = getString(jsonObject, "jersey");
			card.name = getString(jsonObject, "name");
			card.role = getString(jsonObject, "role");
			card.age = getString(jsonObject, "age");
			card.height = getString(jsonObject, "height");
			card.weight = getString(jsonObject, "weight");
			card.playedInSeason = getString(jsonObject, "playedInSeason");
			card.goalsScored = getString(jsonObject, "goalsScored");
			card.bio = getString(jsonObject, "bio");
			return card;
		}

		@Override
		PlayerCard[] newArray(int length) {
			return new PlayerCard[length];
		}

	};

	public String imageKey; // set when the player has a picture
	public String imageUrl; // the picture
	public String jersey;
	public String name;
	public String role;
	public String age;
	public String height;
	public String weight;
	public String playedInSeason;
	public String goalsScored;
	public String bio;

}
