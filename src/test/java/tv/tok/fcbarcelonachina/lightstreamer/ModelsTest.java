/*
 * Checks that the models keep their values through an Android Parcel and that
 * MatchStatus.statusText turns status codes into display strings. Robolectric supplies a real
 * Parcel, Context and string resources.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void matchAndNewsSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        Match match = Samples.match("m1", true);
        News[] news = Samples.news();
        match.writeToParcel(parcel, 0);
        parcel.writeTypedArray(news, 0);
        // Rewinds to the start so the reads below see the match first and then the array, in the
        // order they were written.
        parcel.setDataPosition(0);

        assertEquals(match, Match.CREATOR.createFromParcel(parcel));
        News[] read = parcel.createTypedArray(News.CREATOR);
        assertArrayEquals(news, read);
        // createTypedArray must rebuild each element as its own subclass: the first element is an
        // article, the second a plain banner News.
        assertTrue(read[0] instanceof NewsArticle);
        assertFalse(read[1] instanceof NewsArticle);
        assertEquals("http://localhost/i2.png", ((NewsArticle) read[0]).images[1].url);
        assertEquals("http://localhost/vt.png", ((NewsArticle) read[0]).videos[0].thumbnailUrl);
        parcel.recycle();
    }

    @Test
    public void statusTextNamesEachStatus() {
        Context context = RuntimeEnvironment.getApplication();
        String[] statuses = { "LIVE", "half-time", "FULL", "ABANDONED", "POSTPONED" };
        int[] texts = { cat.fcbarcelona.FCBChina.R.string.match_status_live, cat.fcbarcelona.FCBChina.R.string.match_status_half_time,
                cat.fcbarcelona.FCBChina.R.string.match_status_full, cat.fcbarcelona.FCBChina.R.string.match_status_abandoned,
                cat.fcbarcelona.FCBChina.R.string.match_status_postponed };
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(context.getString(texts[i]), MatchStatus.statusText(context, statuses[i]));
        }
        // Statuses that have no text, unknown codes and null all give an empty string rather than
        // a resource.
        assertEquals("", MatchStatus.statusText(context, "PRE-MATCH"));
        assertEquals("", MatchStatus.statusText(context, "OTHER"));
        assertEquals("", MatchStatus.statusText(context, null));
    }

}
