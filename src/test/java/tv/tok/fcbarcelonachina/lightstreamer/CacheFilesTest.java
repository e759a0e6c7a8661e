/*
 * Checks CacheFiles on a Robolectric cache folder. Values saved under a key load back equal,
 * unreadable or rejected entries load as null and are deleted, and purgeExpired removes files by
 * modification time. fileOf rebuilds the path the tests expect CacheFiles to use: the lsdata
 * folder under the cache directory, with the key turned into a file name by CacheKeys. This lets
 * the tests write, age and inspect files directly.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.tok.fcbarcelonachina.util.CacheKeys;
import tv.tok.fcbarcelonachina.util.FileStore;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CacheFilesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File fileOf(String key) {
        return new File(new File(context.getCacheDir(), "lsdata"), CacheKeys.toFileName(key));
    }

    @Test
    public void matchAndNewsSurviveTheCache() {
        Match match = Samples.match("m1", false);
        News[] news = Samples.news();
        CacheFiles.save(context, "match/m1/match", match);
        CacheFiles.saveAll(context, "news/news/news", news);

        assertEquals(match, CacheFiles.load(context, "match/m1/match", Match.class));
        News[] read = CacheFiles.loadAll(context, "news/news/news", News.class);
        assertArrayEquals(news, read);
        // The third sample must come back as its subclass, not only as equal data.
        assertTrue(read[2] instanceof NewsArticle);
        // A key that was never saved loads as null.
        assertNull(CacheFiles.load(context, "match/none/match", Match.class));
    }

    @Test
    public void corruptOrOtherVersionEntriesAreDropped() throws Exception {
        // mkdirs is needed because nothing has been saved yet, so lsdata may not exist and
        // FileStore.write would fail.
        FileStore.write("{not json", mkdirs(fileOf("a")));
        assertNull(CacheFiles.load(context, "a", Match.class));
        assertFalse(fileOf("a").exists());

        // The folder exists after the first write, so no mkdirs is needed. The entry is valid
        // JSON, but its version field is one the loader does not accept.
        FileStore.write("[{\"_version\":2,\"jersey\":\"10\"}]", fileOf("b"));
        assertNull(CacheFiles.loadAll(context, "b", MatchPlayer.class));
        assertFalse(fileOf("b").exists());
    }

    @Test
    public void purgeExpiredRemovesOnlyEntriesOlderThanThirtyDays() throws Exception {
        // Milliseconds in a day: 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        CacheFiles.save(context, "old", Samples.match("old", false));
        CacheFiles.save(context, "recent", Samples.match("recent", false));
        // 31 and 29 days fall on either side of the thirty-day limit in the test's name.
        assertTrue(fileOf("old").setLastModified(System.currentTimeMillis() - 31 * day));
        assertTrue(fileOf("recent").setLastModified(System.currentTimeMillis() - 29 * day));

        CacheFiles.purgeExpired(context);

        assertFalse(fileOf("old").exists());
        assertNotNull(CacheFiles.load(context, "recent", Match.class));
    }

    private static File mkdirs(File file) {
        file.getParentFile().mkdirs();
        return file;
    }

}
