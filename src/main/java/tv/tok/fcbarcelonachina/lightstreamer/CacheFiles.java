package tv.tok.fcbarcelonachina.lightstreamer;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.tok.fcbarcelonachina.lightstreamer.Cacheable.CacheableCreator;

import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.util.CacheKeys;
import tv.tok.fcbarcelonachina.util.FileStore;

/**
 * Helper class to save and load cache entries.
 */
class CacheFiles {

	/**
	 * Save a cacheable entry.
	 * @param context the context.
	 * @param key the key to identify the entry.
	 * @param cacheable the cacheable.
	 */
	static void save(Context context, String key, Cacheable cacheable) {
		// The lsdata directory is created before the first write so a save into an empty cache can
		// succeed.
		File file = fileFor(context, key);
		file.getParentFile().mkdirs();
		// Any failure, including one thrown by cacheable.write, is logged and swallowed, so
		// callers never learn whether the entry was stored.
		try {
			JSONObject jsonObject = new JSONObject();
			cacheable.write(jsonObject);
			FileStore.write(jsonObject.toString(), file);
		} catch (Exception e) {
			AppConfig.log(LS_CACHE_TAG, "unable to save cache entry", e);
		}
	}

	/**
	 * Save a cacheable array entry.
	 * @param context the context.
	 * @param key the key to identify the entry.
	 * @param cacheables the cacheable array.
	 */
	static void saveAll(Context context, String key, Cacheable[] cacheables) {
		File file = fileFor(context, key);
		file.getParentFile().mkdirs();
		try {
			// An empty input array is written as [], so a later loadAll returns a zero-length
			// array rather than null.
			JSONArray jsonArray = new JSONArray();
			int cnt = cacheables.length;
			for (int i = 0; i < cnt; i++) {
				JSONObject elementObject = new JSONObject();
				cacheables[i].write(elementObject);
				jsonArray.put(elementObject);
			}
			FileStore.write(jsonArray.toString(), file);
		} catch (Exception e) {
			AppConfig.log(LS_CACHE_TAG, "unable to save cache entry", e);
		}
	}

	/**
	 * Load a cacheable entry.
	 * @param context the context.
	 * @param key the key to identify the entry.
	 * @param cls the cacheable class.
	 * @param <T> the cacheable type.
	 * @return the loaded cacheable or null if no entry where found.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Cacheable> T load(Context context, String key, Class<T> cls) {
		T result = null;
		File file = fileFor(context, key);
		// A missing file yields null rather than an error.
		if (file.exists()) {
			try {
				JSONObject fileObject = new JSONObject(FileStore.read(file));
				result = (T) CacheableCreator.forClass(cls).read(fileObject);
			} catch (Exception e) {
				AppConfig.log(LS_CACHE_TAG, "unable to load cache entry", e);
				// An entry that cannot be parsed or read is deleted, so the next load does not
				// fail the same way and the caller simply gets null.
				file.delete();
			}
		}
		return result;
	}

	/**
	 * Load a cacheable array entry.
	 * @param context the context.
	 * @param key the key to identify the entry.
	 * @param cls the cacheable class.
	 * @param <T> the cacheable type.
	 * @return the loaded cacheable array or null if no entry where found.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Cacheable> T[] loadAll(Context context, String key, Class<T> cls) {
		T[] result = null;
		File file = fileFor(context, key);
		if (file.exists()) {
			try {
				CacheableCreator<T> creator = CacheableCreator.forClass(cls);
				JSONArray fileArray = new JSONArray(FileStore.read(file));
				int cnt = fileArray.length();
				result = creator.newArray(cnt);
				for (int i = 0; i < cnt; i++) {
					result[i] = creator.read(fileArray.getJSONObject(i));
				}
			} catch (Exception e) {
				AppConfig.log(LS_CACHE_TAG, "unable to load cache entry", e);
				file.delete();
				// Reset because the array may already be partly filled when a later element fails.
				result = null;
			}
		}
		return result;
	}

	/**
	 * Purge all expired cache entries.
	 * @param context the context.
	 */
	static void purgeExpired(Context context) {
		File dir = cacheDir(context);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if ((files != null) && (files.length > 0)) {
				// EXPIRY is 1000 * 60 * 60 * 24 * 30 = 2,592,000,000 ms. Only direct children of
				// lsdata are checked.
				long now = System.currentTimeMillis();
				for (File file : files) {
					long lastModified = file.lastModified();
					// File.lastModified returns 0 when the time cannot be read, so such files are
					// kept rather than treated as ancient.
					if ((lastModified > 0L) && ((now - lastModified) > EXPIRY)) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Every key maps to one file directly under lsdata, named by CacheKeys.toFileName.
	 */
	private static File fileFor(Context context, String key) {
		return new File(cacheDir(context), CacheKeys.toFileName(key));
	}

	private static File cacheDir(Context context) {
		return new File(context.getCacheDir(), "lsdata");
	}

	// DATA

	private static final String LS_CACHE_TAG = "RMC.LSCache";

	private static final long EXPIRY = 1000L * 60L * 60L * 24L * 30L; // 30 days

}
