/*
 * Shows news articles as swipeable pages, one per article, opened at a chosen index. A caller
 * passes the article array and starting index through updateArticles. Both are kept under a shared
 * lock, and the pager adapter reads them when it counts or builds pages. Each page fills a
 * picture, date, title, optional image and video strips, a subtitle and an HTML body, and hides
 * any part whose data is missing. Tapping a thumbnail or the single-video picture starts a gallery
 * or video screen, passing URLs as intent extras, and each page selection sends the article id to
 * Analytics.
 */
package tv.tok.fcbarcelonachina.ui.fragments.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.NewsArticle;
import tv.tok.fcbarcelonachina.ui.activities.ImageGalleryActivity;
import tv.tok.fcbarcelonachina.ui.activities.VideoActivity;
import tv.tok.fcbarcelonachina.ui.fragments.BaseFragment;
import tv.tok.fcbarcelonachina.ui.sharedviews.WebImageView;
import tv.tok.Analytics;

public class NewsFragment extends BaseFragment
{
    /**
     * Guards articles and currentIndex, which updateArticles writes and which the pager adapter's
     * getCount and instantiateItem read.
     */
    private final Object lock = new Object();
    private NewsArticle[] articles;
    /**
     * -1 means no page has been requested. Any other value is applied to the pager when the view
     * is built, so an index set before onCreateView still takes effect.
     */
    private int currentIndex = -1;
    private ViewPager pager;
    private ArticlePagerAdapter pagerAdapter;
    /**
     * The inflater and context are saved so the pager adapter can build pages outside
     * onCreateView.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * Built once in onCreate from a localized pattern string and AppConfig.language, then shared
     * by every page's date line.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public String getTitle(Context context) { return context.getString(R.string.news); }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Saved once here and reused later for inflating pages, building intents and Analytics
        // calls.
        this.context = getContext();
        dateFormat = new SimpleDateFormat(context.getString(R.string.news_date_time_format),
            new Locale(AppConfig.language));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        // A fresh adapter is made with each view. It has no data of its own and reads the
        // fragment's articles array.
        pagerAdapter = new ArticlePagerAdapter();

        View rootView = inflater.inflate(R.layout.fragment_newsarticle, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Restores the page stored by updateArticles or by a previous page selection.
        if (currentIndex != -1) pager.setCurrentItem(currentIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }
            @Override public void onPageSelected(int position)
            {
                // Saving the selection lets a recreated view reopen the same article.
                currentIndex = position;
                Analytics.track(context, "App", "News", articles[currentIndex].id);
            }
        });

        return rootView;
    }

    /**
     * Stores the new array and index under the lock. If the view already exists,
     * notifyDataSetChanged makes every page rebuild, because getItemPosition answers
     * POSITION_NONE, and the pager then jumps to the index. If the view does not exist yet, the
     * values are only stored. Example: updateArticles(tenArticles, 3) before onCreateView leaves
     * currentIndex at 3, and onCreateView then calls setCurrentItem(3).
     */
    public void updateArticles(NewsArticle[] articles, int currentIndex)
    {
        synchronized (lock)
        {
            this.articles = articles;
            this.currentIndex = currentIndex;
            if (pagerAdapter != null && pager != null)
            {
                // The notification comes first so the pager knows the new page count before it is
                // moved to the index.
                pagerAdapter.notifyDataSetChanged();
                pager.setCurrentItem(this.currentIndex);
            }
        }
    }

    /**
     * VideoActivity receives only the video's URL, under the "video_url" key.
     */
    private void openVideo(NewsArticle.Video video)
    {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("video_url", video.url);
        startActivity(intent);
    }

    /**
     * Copies each image's URL into a parallel String array, so the gallery gets plain URLs and not
     * Image objects. Example: an article with three images tapped on the second sends a
     * three-entry image_urls and a selected_index of 1.
     */
    private void openImageGallery(NewsArticle.Image[] images, int currentIndex)
    {
        String[] imageUrls = new String[images.length];
        for (int i = 0; i < images.length; ++i)
            imageUrls[i] = images[i].url;

        Intent intent = new Intent(context, ImageGalleryActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("selected_index", currentIndex);
        startActivity(intent);
    }

    /**
     * Holds the row's root view, which takes the click, and its thumbnail.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder
    {
        private View rootView;
        private WebImageView thumbnail;

        private ImageViewHolder(View itemView)
        {
            super(itemView);
            this.rootView = itemView;
            this.thumbnail = (WebImageView) itemView.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Feeds one article's horizontal image strip. A null array gives zero items.
     */
    private class ImageAdapter extends RecyclerView.Adapter
    {
        private NewsArticle.Image[] images;

        private ImageAdapter(NewsArticle.Image[] images)
        {
            this.images = images;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ImageViewHolder(LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_newsarticle_page_image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position)
        {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // A null or empty thumbnail URL clears the view with null, so a recycled holder does
            // not keep the previous image.
            if (TextUtils.isEmpty(images[position].thumbnailUrl))
                imageViewHolder.thumbnail.setImageUrl(null);
            else
                imageViewHolder.thumbnail.setImageUrl(images[position].thumbnailUrl);
            // The listener is replaced on every bind. It opens the gallery with the whole image
            // array and the position bound here.
            imageViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { openImageGallery(images, position); }
            });
        }

        @Override
        public int getItemCount()
        {
            return images != null ? images.length : 0;
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder
    {
        private View rootView;
        private WebImageView thumbnail;

        private VideoViewHolder(View itemView)
        {
            super(itemView);
            this.rootView = itemView;
            this.thumbnail = (WebImageView) itemView.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Feeds the video strip shown when an article has more than one video. Each tap opens only the
     * tapped video.
     */
    private class VideoAdapter extends RecyclerView.Adapter
    {
        private NewsArticle.Video[] videos;

        private VideoAdapter(NewsArticle.Video[] videos)
        {
            this.videos = videos;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new VideoViewHolder(LayoutInflater.from(getContext()).inflate(
                R.layout.fragment_newsarticle_page_video_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Captured as a final local so the click listener opens the video bound now.
            final NewsArticle.Video video = videos[position];
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            if (TextUtils.isEmpty(videos[position].thumbnailUrl))
                videoViewHolder.thumbnail.setImageUrl(null);
            else
                videoViewHolder.thumbnail.setImageUrl(videos[position].thumbnailUrl);
            videoViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { openVideo(video); }
            });
        }

        @Override
        public int getItemCount()
        {
            return videos != null ? videos.length : 0;
        }
    }

    /**
     * Builds one page view per article. Each page is keyed by its position: instantiateItem
     * returns the boxed position, and viewCache maps that position to the view in the container.
     */
    private class ArticlePagerAdapter extends PagerAdapter
    {
        /**
         * Lets destroyItem and isViewFromObject find a page's view from its position key.
         */
        private SparseArray<View> viewCache = new SparseArray<>();

        @Override
        public int getCount()
        {
            // Read under the lock. A null array gives zero pages.
            synchronized (lock) { return articles != null ? articles.length : 0; }
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Pages already built are rebuilt, so new articles replace the old content.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final NewsArticle article;
            // Only the array read is locked, and the view building below runs outside the lock.
            synchronized (lock) { article = articles[position]; }

            // Because a non-null root is passed, the inflater attaches the layout to the new
            // FrameLayout and returns that FrameLayout, so the page view is this wrapper. It is
            // not yet in the pager container.
            View rootView = inflater.inflate(R.layout.fragment_newsarticle_page,
                new FrameLayout(context));

            WebImageView image = (WebImageView)rootView.findViewById(R.id.picture);
            View playIcon = rootView.findViewById(R.id.play);
            TextView date = (TextView)rootView.findViewById(R.id.date);
            TextView title = (TextView)rootView.findViewById(R.id.title);
            RecyclerView images = (RecyclerView)rootView.findViewById(R.id.image_gallery);
            RecyclerView videos = (RecyclerView)rootView.findViewById(R.id.video_gallery);
            TextView subtitle = (TextView)rootView.findViewById(R.id.subtitle);
            WebView body = (WebView)rootView.findViewById(R.id.text);

            // Setup image
            if (TextUtils.isEmpty(article.pictureUrl))
            {
                // With no picture, the image is hidden. In single-video mode below, this hidden
                // image is still the only click target.
                image.setVisibility(View.GONE);
            }
            else
            {
                image.setImageUrl(article.pictureUrl);
            }

            // Setup date
            if (article.date != null)
            {
                // Formatted with the fragment's shared dateFormat, so every page uses the same
                // pattern and locale.
                date.setText(dateFormat.format(article.date));
                date.setVisibility(View.VISIBLE);
            }
            else
                date.setVisibility(View.GONE);

            // Setup title
            if (article.title != null)
            {
                title.setText(article.title);
                title.setVisibility(View.VISIBLE);
            }
            else
                title.setVisibility(View.GONE);

            // Setup images

            if (article.images != null && article.images.length > 0)
            {
                // Each call builds a new page and RecyclerView, so this divider is added once per
                // strip and does not pile up.
                DividerItemDecoration decoration = new DividerItemDecoration(
                    images.getContext(), LinearLayoutManager.HORIZONTAL);
                decoration.setDrawable(ContextCompat.getDrawable(getContext(),
                    R.drawable.fragment_newsarticle_page_gallery_divider));
                images.addItemDecoration(decoration);
                images.setAdapter(new ImageAdapter(article.images));
                images.setVisibility(View.VISIBLE);
            }
            else
            {
                images.setVisibility(View.GONE);
            }

            // Setup videos
            if (article.videos != null && article.videos.length > 0)
            {
                // One video turns the main picture into a play button. Two or more show a
                // thumbnail strip instead.
                if (article.videos.length == 1)
                {
                    // Single video mode: make the main image clickable and display play icon
                    final NewsArticle.Video video = article.videos[0];
                    playIcon.setVisibility(View.VISIBLE);
                    videos.setVisibility(View.GONE);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            openVideo(video);
                        }
                    });
                }
                else
                {
                    // Multi-video mode: hide the play icon, make the main image not clickable
                    // and show video thumbnails
                    image.setOnClickListener(null);
                    playIcon.setVisibility(View.GONE);
                    DividerItemDecoration decoration = new DividerItemDecoration(
                        videos.getContext(), LinearLayoutManager.HORIZONTAL);
                    decoration.setDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.fragment_newsarticle_page_gallery_divider));
                    videos.addItemDecoration(decoration);
                    videos.setAdapter(new VideoAdapter(article.videos));
                    videos.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                playIcon.setVisibility(View.GONE);
                videos.setVisibility(View.GONE);
            }

            // A null subtitle hides the view. An empty string still shows it.
            if (article.subtitle != null)
            {
                subtitle.setText(article.subtitle);
                subtitle.setVisibility(View.VISIBLE);
            }
            else
                subtitle.setVisibility(View.GONE);

            // The body is put into the page as raw HTML. The wrapper only adds the asset font, a
            // transparent background and zero margins, so the text blends with the native layout.
            if (article.body != null)
            {
                // language=HTML
                String html = "<html>\n" +
                    "<head>\n" +
                    "<style type=\"text/css\">\n" +
                    "@font-face {\n" +
                    "    font-family: MyFont;\n" +
                    "    src: url(\"file:///android_asset/fonts/regular.ttf\")\n" +
                    "}\n" +
                    "html {\n" +
                    "    background-color: transparent;\n" +
                    "    padding: 0;\n" +
                    "    margin: 0;\n" +
                    "}\n" +
                    "body {\n" +
                    "    background-color: transparent;\n" +
                    "    font-family: MyFont;\n" +
                    "    font-size: medium;\n" +
                    "    padding: 0;\n" +
                    "    margin: 0;\n" +
                    "}\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" + article.body + "</body>\n" +
                    "</html>";

                // The asset base lets the page load the asset font, and the body is read as is,
                // not as an encoded URL.
                body.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
                // The WebView's own background is also cleared, so the transparent page shows what
                // lies behind it.
                body.setBackgroundColor(Color.TRANSPARENT);
                body.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                body.setVisibility(View.VISIBLE);
            }
            else
                body.setVisibility(View.GONE);

            // If a view for this position is still cached, it is taken out of the container first.
            // That keeps at most one view per position in both the container and the cache.
            View cachedView = viewCache.get(position);
            if (cachedView != null)
                container.removeView(cachedView);
            viewCache.put(position, rootView);
            container.addView(rootView);

            // The Integer position serves as the page key that the pager hands back to destroyItem
            // and isViewFromObject.
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The view is found by position and the key object is ignored. A position with no
            // cached view leaves the container untouched.
            View view = viewCache.get(position);
            if (view != null)
            {
                viewCache.remove(position);
                container.removeView(view);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Unboxes the key and compares by identity, so only the exact view cached for that
            // position matches.
            return viewCache.get((int)object) == view;
        }
    }
}
