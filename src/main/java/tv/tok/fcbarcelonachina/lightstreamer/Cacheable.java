package tv.tok.fcbarcelonachina.lightstreamer;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interface implemented by all cacheable classes.
 */
interface Cacheable {

	/**
	 * Writes this object to the specified <code>JSONObject</code>.
	 * @throws JSONException if the object cannot be written.
	 */
	void write(JSONObject jsonObject) throws JSONException;

	/**
	 * Helpers to read/write values to/from JSON objects.
	 */
	class JsonFields {

		// WRITE

		static void putVersion(JSONObject jsonObject, int version) throws JSONException {
			// Readers compare this value with checkVersion.
			jsonObject.put("_version", version);
		}

		/**
		 * A missing _version and a different one both throw JSONException. Inside CacheFiles.load,
		 * that exception causes the entry to be deleted.
		 */
		static void checkVersion(JSONObject jsonObject, int version) throws JSONException {
			if (!jsonObject.has("_version")) {
				throw new JSONException("missing _version property");
			}
			if (jsonObject.getInt("_version") != version) {
				throw new JSONException("incompatible version");
			}
		}

		static void putInt(JSONObject jsonObject, String name, int value) throws JSONException {
			jsonObject.put(name, value);
		}

		static void putLong(JSONObject jsonObject, String name, long value) throws JSONException {
			jsonObject.put(name, value);
		}

		static void putBoolean(JSONObject jsonObject, String name, boolean value) throws JSONException {
			jsonObject.put(name, value);
		}

		/**
		 * Null strings are left out rather than written as JSON null. getString then returns null
		 * because the key is absent.
		 */
		static void putString(JSONObject jsonObject, String name, String value) throws JSONException {
			if (value != null) {
				jsonObject.put(name, value);
			}
		}

		/**
		 * Dates are stored as epoch milliseconds, e.g. a Date 1.5 s after the epoch becomes 1500.
		 */
		static void putDate(JSONObject jsonObject, String name, Date value) throws JSONException {
			if (value != null) {
				jsonObject.put(name, value.getTime());
			}
		}

		/**
		 * Each element is written into its own object, and a null element makes cacheable.write
		 * throw NullPointerException. A null array leaves the key absent.
		 */
		static void putCacheables(JSONObject jsonObject, String name, Cacheable[] values) throws JSONException {
			if (values != null) {
				JSONArray elements = new JSONArray();
				for (Cacheable cacheable : values) {
					JSONObject elementObject = new JSONObject();
					cacheable.write(elementObject);
					elements.put(elementObject);
				}
				jsonObject.put(name, elements);
			}
		}

		static void putStrings(JSONObject jsonObject, String name, String[] values) throws JSONException {
			if (values != null) {
				JSONArray elements = new JSONArray();
				for (String value : values) {
					elements.put(value);
				}
				jsonObject.put(name, elements);
			}
		}

		// READ

		static int getInt(JSONObject jsonObject, String name) throws JSONException {
			// Absent keys read as 0, 0L or false, so an omitted field cannot be told apart from a
			// stored zero or false.
			return (jsonObject.has(name)) ? jsonObject.getInt(name) : 0;
		}

		static long getLong(JSONObject jsonObject, String name) throws JSONException {
			return (jsonObject.has(name)) ? jsonObject.getLong(name) : 0L;
		}

		static boolean getBoolean(JSONObject jsonObject, String name) throws JSONException {
			return (jsonObject.has(name)) ? jsonObject.getBoolean(name) : false;
		}

		static String getString(JSONObject jsonObject, String name) throws JSONException {
			return (jsonObject.has(name)) ? jsonObject.getString(name) : null;
		}

		static Date getDate(JSONObject jsonObject, String name) throws JSONException {
			return (jsonObject.has(name)) ? new Date(jsonObject.getLong(name)) : null;
		}

		/**
		 * A missing key yields null, while a stored empty array yields a zero-length array.
		 */
		static String[] getStrings(JSONObject jsonObject, String name) throws JSONException {
			String[] result = null;
			if (jsonObject.has(name)) {
				JSONArray elements = jsonObject.getJSONArray(name);
				int cnt = elements.length();
				result = new String[cnt];
				for (int i = 0; i < cnt; i++) {
					result[i] = elements.getString(i);
				}
			}
			return result;
		}

		/**
		 * Elements are built by the class's CACHEABLE_CREATOR, and the result array comes from its
		 * newArray.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Cacheable> T[] getCacheables(JSONObject jsonObject, String name, Class<T> cls) throws JSONException {
			T[] result = null;
			if (jsonObject.has(name)) {
				CacheableCreator<T> creator = CacheableCreator.forClass(cls);
				JSONArray elements = jsonObject.getJSONArray(name);
				int cnt = elements.length();
				result = creator.newArray(cnt);
				for (int i = 0; i < cnt; i++) {
					result[i] = creator.read(elements.getJSONObject(i));
				}
			}
			return result;
		}

	}

	/**
	 * Creator for cacheable classes.
	 * @param <T> cacheable type.
	 */
	abstract class CacheableCreator<T extends Cacheable> {

		/**
		 * Obtain a creator for the specified cacheable class. The class must define a static field named
		 * <code>CACHEABLE_CREATOR</code> of type <code>CacheableCreator</code> to be used by this method.
		 * @param cls the cacheable class.
		 * @param <T> the cacheable type.
		 * @return the creator.
		 */
		@SuppressWarnings("unchecked")
		static <T> CacheableCreator forClass(Class<T> cls) {
			// getDeclaredField only finds a field declared on cls itself, not an inherited one. A
			// missing or non-static field, or one that cannot be accessed, is rethrown as an
			// unchecked RuntimeException.
			try {
				return (CacheableCreator) cls.getDeclaredField("CACHEABLE_CREATOR").get(null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// Creates a new cacheable instance from a JSON object.
		abstract T read(JSONObject jsonObject) throws JSONException;

		// Creates a new array.
		abstract T[] newArray(int length);

	}

}
