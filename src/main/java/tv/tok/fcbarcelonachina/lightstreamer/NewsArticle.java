/*
 * Extends News with the article's dates, texts and media, appending its fields after the base
 * fields in both the Parcel and the JSON format. Every reader and writer calls super first, so the
 * Parcel layout is type, then id, then these fields in the listed order, and readers and writers
 * must keep that order. Dates cross the Parcel as longs, with a sentinel standing for null. Images
 * and videos are nested Media objects with their own creators and JSON version.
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
 * A news article: the home list shows its timestamp, image, title and subtitle, the article page
 * its date, picture, title, subtitle, body, images and videos.
 */
public class NewsArticle extends News {

	public NewsArticle() {
		super();
		// forType sets type again after construction. An article built directly already has the
		// article type, so News.write and writeToParcel record it.
		type = TYPE_ARTICLE;
	}

	@Override
	void readFromParcel(Parcel in) {
		// super reads id, since News.CREATOR has already read the type. The rest must follow
		// writeToParcel's order: timestamp, imageUrl, date, pictureUrl, title, subtitle, body,
		// images, videos.
		super.readFromParcel(in);
		timestamp = readDate(in);
		imageUrl = in.readString();
		date = readDate(in);
		pictureUrl = in.readString();
		title = in.readString();
		subtitle = in.readString();
		body = in.readString();
		// A null array written by writeTypedArray comes back as null, not as an empty array.
		images = in.createTypedArray(Image.CREATOR);
		videos = in.createTypedArray(Video.CREATOR);
	}

	@Override
	void read(JSONObject jsonObject) throws JSONException {
		super.read(jsonObject);
		timestamp = getDate(jsonObject, "timestamp");
		imageUrl = getString(jsonObject, "imageUrl");
		date = getDate(jsonObject, "date");
		pictureUrl = getString(jsonObject, "pictureUrl");
		title = getString(jsonObject, "title");
		subtitle = getString(jsonObject, "subtitle");
		body = getString(jsonObject, "body");
		images = getCacheables(jsonObject, "images", Image.class);
		videos = getCacheables(jsonObject, "videos", Video.class);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		writeDate(dest, timestamp);
		dest.writeString(imageUrl);
		writeDate(dest, date);
		dest.writeString(pictureUrl);
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(body);
		dest.writeTypedArray(images, flags);
		dest.writeTypedArray(videos, flags);
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		super.write(jsonObject);
		putDate(jsonObject, "timestamp", timestamp);
		putString(jsonObject, "imageUrl", imageUrl);
		putDate(jsonObject, "date", date);
		putString(jsonObject, "pictureUrl", pictureUrl);
		putString(jsonObject, "title", title);
		putString(jsonObject, "subtitle", subtitle);
		putString(jsonObject, "body", body);
		putCacheables(jsonObject, "images", images);
		putCacheables(jsonObject, "videos", videos);
	}

	@Override
	public boolean equals(Object o) {
		// super.equals has already required the same class, type and id, so the cast below cannot
		// fail.
		if (!super.equals(o)) {
			return false;
		}
		NewsArticle a = (NewsArticle)o;
		// Arrays.equals compares the two dates null-safely by millisecond value. images and videos
		// are compared element by element with Media.equals.
		return Arrays.equals(new Object[] { timestamp, date }, new Object[] { a.timestamp, a.date })
				&& TextUtils.equals(imageUrl, a.imageUrl) && TextUtils.equals(pictureUrl, a.pictureUrl)
				&& TextUtils.equals(title, a.title) && TextUtils.equals(subtitle, a.subtitle)
				&& TextUtils.equals(body, a.body) && Arrays.equals(images, a.images) && Arrays.equals(videos, a.videos);
	}

	@Override
	public int hashCode() {
		// Hashes only fields that equals also compares, so equal articles always hash alike.
		return Arrays.hashCode(new Object[] { id, title, date });
	}

	/**
	 * NO_DATE marks null: a null written by writeDate comes back as null, and Date(0) travels as 0
	 * and comes back as Date(0).
	 */
	private static Date readDate(Parcel in) {
		long time = in.readLong();
		return (time != NO_DATE) ? new Date(time) : null;
	}

	private static void writeDate(Parcel dest, Date date) {
		dest.writeLong((date != null) ? date.getTime() : NO_DATE);
	}

	/**
	 * A picture or a video of an article: its address and the address of its thumbnail.
	 */
	public static abstract class Media implements Parcelable, Cacheable {

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(url);
			dest.writeString(thumbnailUrl);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void write(JSONObject jsonObject) throws JSONException {
			putVersion(jsonObject, MEDIA_VERSION);
			putString(jsonObject, "url", url);
			putString(jsonObject, "thumbnailUrl", thumbnailUrl);
		}

		/**
		 * Fills the instance it is given and returns it as its own type, so the Image and Video
		 * creators share this reading code. The order, url then thumbnailUrl, matches
		 * writeToParcel.
		 */
		static <T extends Media> T read(Parcel in, T media) {
			media.url = in.readString();
			media.thumbnailUrl = in.readString();
			return media;
		}

		static <T extends Media> T read(JSONObject jsonObject, T media) throws JSONException {
			checkVersion(jsonObject, MEDIA_VERSION);
			media.url = getString(jsonObject, "url");
			media.thumbnailUrl = getString(jsonObject, "thumbnailUrl");
			return media;
		}

		@Override
		public boolean equals(Object o) {
			// getClass() keeps an Image and a Video with the same addresses unequal.
			return (o != null) && (o.getClass() == getClass()) && TextUtils.equals(url, ((Media)o).url)
					&& TextUtils.equals(thumbnailUrl, ((Media)o).thumbnailUrl);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(new Object[] { url, thumbnailUrl });
		}

		// DATA

		public String url;
		public String thumbnailUrl;

	}

	public static class Image extends Media {

		// DATA

		public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

			@Override
			public Image createFromParcel(Parcel in) {
				return Media.read(in, new Image());
			}

			@Override
			public Image[] newArray(int size) {
				return new Image[size];
			}

		};

		static final CacheableCreator<Image> CACHEABLE_CREATOR = new CacheableCreator<Image>() {

			@Override
			Image read(JSONObject jsonObject) throws JSONException {
				return Media.read(jsonObject, new Image());
			}

			@Override
			Image[] newArray(int length) {
				return new Image[length];
			}

		};

	}

	public static class Video extends Media {

		// DATA

		public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

			@Override
			public Video createFromParcel(Parcel in) {
				return Media.read(in, new Video());
			}

			@Override
			public Video[] newArray(int size) {
				return new Video[size];
			}

		};

		static final CacheableCreator<Video> CACHEABLE_CREATOR = new CacheableCreator<Video>() {

			@Override
			Video read(JSONObject jsonObject) throws JSONException {
				return Media.read(jsonObject, new Video());
			}

			@Override
			Video[] newArray(int length) {
				return new Video[length];
			}

		};

	}

	// DATA

	private static final int MEDIA_VERSION = 1;
	/**
	 * The marker written in place of a null date in the Parcel.
	 */
	private static final long NO_DATE = Long.MIN_VALUE;

	public Date timestamp; // shown in the home list
	public String imageUrl; // the image of the home list
	public Date date; // shown on the article page
	public String pictureUrl; // the picture of the article page
	public String title;
	public String subtitle;
	public String body; // HTML
	public Image[] images;
	public Video[] videos;

}
