/*
 * Robolectric tests that put a NewsFragment into a bare FragmentActivity, hand it sample articles
 * and read back the ViewPager pages it builds, one page per article. open() sets the shared
 * activity, fragment and pager fields, and view() and text() read from that pager, so every test
 * must call open() first. After it, a click on a page view starts an activity whose intent the
 * tests take from the activity's shadow. The last test builds an ImageGalleryActivity from that
 * intent to check that the extras work end to end.
 */
package tv.tok.fcbarcelonachina.ui.fragments.news;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cat.fcbarcelona.FCBChina.R;
import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.NewsArticle;
import tv.tok.fcbarcelonachina.lightstreamer.Samples;
import tv.tok.fcbarcelonachina.ui.activities.ImageGalleryActivity;
import tv.tok.fcbarcelonachina.ui.activities.VideoActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    private FragmentActivity activity;
    private ViewPager pager;

    private NewsFragment fragment;

    /**
     * Must run before view() or text(), since it fills all three fields; each call builds a fresh
     * activity and fragment.
     */
    private void open(NewsArticle... articles) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new NewsFragment();
        // The articles are handed over before the fragment is attached, so the fragment must keep
        // them until it builds its view.
        fragment.updateArticles(articles, 0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // commitNow runs the fragment's view creation at once, so getView() already returns the
        // view here.
        pager = (ViewPager) fragment.getView().findViewById(R.id.pager);
        // Runs work queued on the main thread during attach, so that the pager's pages exist
        // before the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the pager's child at that index as the page, so the tests rely on the children being
     * in article order.
     */
    private View view(int page, int id) {
        return pager.getChildAt(page).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(0, id)).getText().toString();
    }

    @Test
    public void showsOnePagePerArticleAndHidesWhatIsMissing() {
        NewsArticle full = Samples.article("a1", "Title 1");
        // An article with no fields set; its page must hide every part, as the loop below checks.
        NewsArticle bare = new NewsArticle();
        open(full, bare);
        assertEquals(2, pager.getAdapter().getCount());
        String format = activity.getString(R.string.news_date_time_format);
        // Builds the expected text from the same format resource and AppConfig.language locale, so
        // the test does not depend on the format itself.
        assertEquals(new SimpleDateFormat(format, new Locale(AppConfig.language)).format(full.date), text(R.id.date));
        assertEquals("Title 1", text(R.id.title));
        assertEquals("Subtitle of Title 1", text(R.id.subtitle));
        // The body reaches the WebView through loadDataWithBaseURL inside other markup, hence
        // contains rather than equals.
        assertTrue(shadowOf((WebView) view(0, R.id.text)).getLastLoadDataWithBaseURL().data.contains(full.body));
        assertEquals(View.GONE, view(0, R.id.play).getVisibility());

        for (int id : new int[] { R.id.picture, R.id.play, R.id.date, R.id.title, R.id.subtitle, R.id.text,
                R.id.image_gallery, R.id.video_gallery }) {
            assertEquals(View.GONE, view(1, id).getVisibility());
        }
    }

    @Test
    public void newArticlesReplaceTheShownPages() {
        open(Samples.article("a1", "Title 1"));
        // Replacing the articles on a fragment already shown needs another idle before the new
        // page can be read.
        fragment.updateArticles(new NewsArticle[] { Samples.article("a2", "Title 2") }, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title 2", text(R.id.title));
    }

    @Test
    public void theOneVideoPlaysFromThePictureAndAnImageOpensTheGallery() {
        open((NewsArticle) Samples.news()[0]);
        assertEquals(View.VISIBLE, view(0, R.id.play).getVisibility());
        // The picture is the click target for the article's one video; the play icon only marks
        // it.
        view(0, R.id.picture).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost/v.mp4", video.getStringExtra("video_url"));

        ((RecyclerView) view(0, R.id.image_gallery)).getChildAt(1).performClick();
        // getNextStartedActivity takes each intent off the queue, so this returns the gallery
        // intent and not the video one again.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertArrayEquals(new String[] { "http://localhost/i1.png", "http://localhost/i2.png" },
                gallery.getStringArrayExtra("image_urls"));
        // Child 1 of the image list was clicked, so the gallery opens at the second of the two
        // images.
        assertEquals(1, gallery.getIntExtra("selected_index", -1));

        // Feeds the captured intent to a real ImageGalleryActivity: 2 URLs give 2 pages, and
        // selected_index 1 sets the current page.
        ImageGalleryActivity shown = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get();
        ViewPager pages = (ViewPager) shown.findViewById(R.id.gallery_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

}
