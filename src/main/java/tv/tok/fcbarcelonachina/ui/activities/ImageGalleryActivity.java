/*
 * Shows the image URLs from the starting intent as swipeable pages, one WebImageView per page,
 * opening at the requested index.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.fcbarcelonachina.ui.sharedviews.WebImageView;

/**
 * Pages through the images of the "image_urls" extra, starting at "selected_index".
 */
public class ImageGalleryActivity extends BaseActivity {

    private String[] imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        // A missing extra leaves imageUrls null, which getCount turns into an empty pager.
        imageUrls = getIntent().getStringArrayExtra("image_urls");
        ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
        pager.setAdapter(new ImagePagerAdapter());
        // Defaults to the first page. With five URLs and selected_index 2, the third image is
        // shown first.
        pager.setCurrentItem(getIntent().getIntExtra("selected_index", 0));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return (imageUrls != null) ? imageUrls.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built each time a page comes into the pager's range and is removed
            // again in destroyItem, so only pages near the current one hold image views.
            WebImageView image = new WebImageView(ImageGalleryActivity.this);
            image.setImageUrl(imageUrls[position]);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

    }

}
