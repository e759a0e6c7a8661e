/*
 * Models a news entry whose concrete class depends on its type string. It is rebuilt from a Parcel
 * or cached JSON in one shared sequence: the creator reads the type, forType picks News or
 * NewsArticle, and the overridable readFromParcel or read fills in the rest. Subclasses add their
 * fields after calling super, so the base fields always come first in both formats.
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
 * An entry of the <code>news</code> adapter. The creators give a <code>NewsArticle</code> for an
 * entry of type <code>article</code> and a plain <code>News</code> for any other type.
 */
public class News implements Parcelable, Cacheable {

	public News() {
		super();
	}

	/**
	 * Reads the fields that follow the type, which the creator has already read.
	 */
	void readFromParcel(Parcel in) {
		id = in.readString();
	}

	void read(JSONObject jsonObject) throws JSONException {
		id = getString(jsonObject, "id");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type goes first, so that CREATOR knows which class to build.
		dest.writeString(type);
		dest.writeString(id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		putVersion(jsonObject, VERSION);
		putString(jsonObject, "type", type);
		putString(jsonObject, "id", id);
	}

	@Override
	public boolean equals(Object o) {
		// Using getClass() rather than instanceof keeps equals symmetric with NewsArticle.equals:
		// a News never equals a NewsArticle, even with the same type and id.
		return (o != null) && (o.getClass() == getClass()) && TextUtils.equals(type, ((News)o).type)
				&& TextUtils.equals(id, ((News)o).id);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { type, id });
	}

	/**
	 * equals is called on the constant, so a null or unknown type gives a plain News. For example,
	 * "article" gives a NewsArticle, and "video" gives a News whose type is "video".
	 */
	private static News forType(String type) {
		News news = TYPE_ARTICLE.equals(type) ? new NewsArticle() : new News();
		news.type = type;
		return news;
	}

	// DATA

	private static final int VERSION = 1;

	public static final String TYPE_ARTICLE = "article";

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {

		@Override
		public News createFromParcel(Parcel in) {
			// The type is consumed here, so readFromParcel starts at id.
			News news = forType(in.readString());
			news.readFromParcel(in);
			return news;
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}

	};

	static final CacheableCreator<News> CACHEABLE_CREATOR = new CacheableCreator<News>() {

		@Override
		News read(JSONObject jsonObject) throws JSONException {
			checkVersion(jsonObject, VERSION);
			// Uses the same dispatch as the Parcel path, with the type taken from the JSON "type"
			// field before the versioned fields are read.
			News news = forType(getString(jsonObject, "type"));
			news.read(jsonObject);
			return news;
		}

		@Override
		News[] newArray(int length) {
			return new News[length];
		}

	};

	public String id;
	public String type; // TYPE_ARTICLE or another kind of entry

}
