/*
 * A parcelable, JSON-cacheable bag of string values keyed by name. The Parcel form carries the
 * entry count followed by alternating key and value strings. The cached JSON holds a version plus
 * a nested values object. The private Parcel constructor and CACHEABLE_CREATOR.read rebuild the
 * same map from each form, and equality and hash depend only on that map.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static tv.tok.fcbarcelonachina.lightstreamer.Cacheable.JsonFields.*;

/**
 * The values of the <code>data</code> item, by name.
 */
public class Data implements Parcelable, Cacheable {

	public Data() {
		super();
	}

	private Data(Parcel in) {
		// The count written first by writeToParcel tells how many pairs follow; each pair must be
		// read key before value, in the order written.
		int cnt = in.readInt();
		for (int i = 0; i < cnt; i++) {
			values.put(in.readString(), in.readString());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(values.size());
		for (Map.Entry<String, String> entry : values.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void write(JSONObject jsonObject) throws JSONException {
		// VERSION is written here and passed to checkVersion in CACHEABLE_CREATOR.read, so a
		// change to the JSON layout needs both sides to change together.
		putVersion(jsonObject, VERSION);
		jsonObject.put("values", new JSONObject(values));
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Data) && values.equals(((Data)o).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	// DATA

	private static final int VERSION = 1;

	public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {

		@Override
		public Data createFromParcel(Parcel in) {
			return new Data(in);
		}

		@Override
		public Data[] newArray(int size) {
			return new Data[size];
		}

	};

	static final CacheableCreator<Data> CACHEABLE_CREATOR = new CacheableCreator<Data>() {

		@Override
		Data read(JSONObject jsonObject) throws JSONException {
			checkVersion(jsonObject, VERSION);
			Data data = new Data();
			JSONObject valuesObject = jsonObject.getJSONObject("values");
			Iterator<String> names = valuesObject.keys();
			while (names.hasNext()) {
				String name = names.next();
				// The order of names from keys() does not matter, since the values go into a
				// HashMap.
				data.values.put(name, valuesObject.getString(name));
			}
			return data;
		}

		@Override
		Data[] newArray(int length) {
			return new Data[length];
		}

	};

	public final Map<String, String> values = new HashMap<>(); // the values by name

}
