/*
 * A commentary line with a minute and a text. It is parcelled as two strings in that order and
 * cached as versioned JSON under the keys time and text. The Parcel constructor and writeToParcel
 * must keep the same order, and equality and hash cover both strings, with null equal only to
 * null.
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
 * A live commentary line of a match.
 */
public class MatchComment implements Parcelable, Cacheable {

	public MatchComment() {
		super();
	}

	private MatchComment(Parcel in) {
		time = in.readString();
		text = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(text);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		putVersion(jsonObject, VERSION);
		putString(jsonObject, "time", time);
		putString(jsonObject, "text", text);
	}

	@Override
	public boolean equals(Object o) {
		// TextUtils.equals treats two nulls as equal, so comments missing the same fields compare
		// equal.
		return (o instanceof MatchComment) && TextUtils.equals(time, ((MatchComment)o).time)
				&& TextUtils.equals(text, ((MatchComment)o).text);
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode accepts null elements, so a comment with no text still hashes.
		return Arrays.hashCode(new Object[] { time, text });
	}

	// DATA

	private static final int VERSION = 1;

	public static final Parcelable.Creator<MatchComment> CREATOR = new Parcelable.Creator<MatchComment>() {

		@Override
		public MatchComment createFromParcel(Parcel in) {
			return new MatchComment(in);
		}

		@Override
		public MatchComment[] newArray(int size) {
			return new MatchComment[size];
		}

	};

	static final CacheableCreator<MatchComment> CACHEABLE_CREATOR = new CacheableCreator<MatchComment>() {

		@Override
		MatchComment read(JSONObject jsonObject) throws JSONException {
			// Fields are set only after checkVersion returns, and a mismatch is left to that call.
			checkVersion(jsonObject, VERSION);
			MatchComment comment = new MatchComment();
			comment.time = getString(jsonObject, "time");
			comment.text = getString(jsonObject, "text");
			return comment;
		}

		@Override
		MatchComment[] newArray(int length) {
			return new MatchComment[length];
		}

	};

	public String time; // the minute of the match
	public String text;

}
