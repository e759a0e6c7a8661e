/*
 * Shows a swipeable set of player bio pages, one per card, starting at the card the caller picked.
 * onCreate loads the cards and start index from the launching Intent's extras into playerCards and
 * currentIndex, and PlayerCardPagerAdapter builds each page from them. Every page has its own
 * collapsing app bar. While expanded, the toolbar shows a dark close icon; when fully collapsed,
 * the player's name and a light close icon in an inflated app bar view replace it. Either close
 * button leaves the screen.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import java.util.ArrayList;
import java.util.List;

import tv.tok.fcbarcelonachina.lightstreamer.PlayerCard;
import tv.tok.fcbarcelonachina.ui.sharedviews.ImageView;
import tv.tok.fcbarcelonachina.ui.sharedviews.WebImageView;

public class PlayerCardDetailBioActivity extends BaseActivity {

    /**
     * Null until the extras are read; the adapter reports zero pages while it is null.
     */
    private PlayerCard[] playerCards = null;
    /**
     * -1 until the extras are read, then follows the selected page.
     */
    private int currentIndex = -1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playercards_details);

        final ViewPager pagerView = (ViewPager) findViewById(R.id.playercards_pages);

        // A new instance starts with both fields at these values, so the extras are read on each
        // creation; without extras both stay unset and the pager is empty.
        if(playerCards == null && currentIndex == -1) {
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                List<PlayerCard> cards = new ArrayList<>();
                Parcelable[] parcelables = arguments.getParcelableArray("playerCards");
                if (parcelables != null) {
                    for (Parcelable parcelable : parcelables) {
                        // Entries that are not PlayerCard are dropped, so later cards shift down
                        // one index relative to the sent array; currentCardIndex is applied to the
                        // filtered array.
                        if (parcelable instanceof PlayerCard) {
                            cards.add((PlayerCard) parcelable);
                        }
                    }
                }
                playerCards = cards.toArray(new PlayerCard[cards.size()]);
                // getInt yields 0 when the key is absent.
                currentIndex = arguments.getInt("currentCardIndex");
            }
        }

        PlayerCardPagerAdapter adapter = new PlayerCardPagerAdapter();
        pagerView.setAdapter(adapter);
        // An index outside the filtered array leaves the pager on its first page.
        if (playerCards != null && currentIndex >= 0 && currentIndex < playerCards.length) {
            pagerView.setCurrentItem(currentIndex);
        }
        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pages are built fresh in instantiateItem, and the object returned for each page is the page
     * view itself, which destroyItem and isViewFromObject depend on.
     */
    private class PlayerCardPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return playerCards != null ? playerCards.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            LayoutInflater inflater = LayoutInflater.from(PlayerCardDetailBioActivity.this);
            final View layout = inflater.inflate(R.layout.activity_playercards_details_bio_page, container, false);

            // An optional field that is null or empty hides its view. For the image that is the
            // image view itself; for the stats below it is the view whose id ends in _c, not the
            // value view.
            if (!TextUtils.isEmpty(playerCards[position].imageUrl)) {
                WebImageView imageView = (WebImageView) layout.findViewById(R.id.playercards_details_page_image);
                imageView.setImageUrl(playerCards[position].imageUrl);
            } else {
                layout.findViewById(R.id.playercards_details_page_image).setVisibility(View.GONE);
            }

            TextView jerseyView = (TextView) layout.findViewById(R.id.playercards_details_page_jersey);
            // Jersey, name and role are always shown, as "" when null.
            jerseyView.setText(playerCards[position].jersey != null ? playerCards[position].jersey : "");

            TextView nameView = (TextView) layout.findViewById(R.id.playercards_details_page_name);
            nameView.setText(playerCards[position].name != null ? playerCards[position].name : "");

            TextView roleView = (TextView) layout.findViewById(R.id.playercards_details_page_role);
            roleView.setText(playerCards[position].role != null ? playerCards[position].role : "");

            if (!TextUtils.isEmpty(playerCards[position].age)) {
                TextView ageView = (TextView) layout.findViewById(R.id.playercards_details_page_age);
                ageView.setText(playerCards[position].age);
            } else {
                layout.findViewById(R.id.playercards_details_page_age_c).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(playerCards[position].height)) {
                TextView heightView = (TextView) layout.findViewById(R.id.playercards_details_page_height);
                heightView.setText(playerCards[position].height);
            } else {
                layout.findViewById(R.id.playercards_details_page_height_c).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(playerCards[position].weight)) {
                TextView weightView = (TextView) layout.findViewById(R.id.playercards_details_page_weight);
                weightView.setText(playerCards[position].weight);
            } else {
                layout.findViewById(R.id.playercards_details_page_weight_c).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(playerCards[position].playedInSeason)) {
                TextView playedInSeasonView = (TextView) layout.findViewById(R.id.playercards_details_page_played_in_season);
                playedInSeasonView.setText(playerCards[position].playedInSeason);
            } else {
                layout.findViewById(R.id.playercards_details_page_played_in_season_c).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(playerCards[position].goalsScored)) {
                TextView goalsScoredView = (TextView) layout.findViewById(R.id.playercards_details_page_goals_scored);
                goalsScoredView.setText(playerCards[position].goalsScored);
            } else {
                layout.findViewById(R.id.playercards_details_page_goals_scored_c).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(playerCards[position].bio)) {
                TextView bioView = (TextView) layout.findViewById(R.id.playercards_bio_description);
                bioView.setText(playerCards[position].bio);
            } else {
                // For an empty bio the description view itself is hidden.
                layout.findViewById(R.id.playercards_bio_description).setVisibility(View.GONE);
            }

            final Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
            // The app bar layout is inflated without a parent and added to the toolbar at full
            // size; its back view and title are used only in the collapsed state.
            final View appBarView = getLayoutInflater().inflate(R.layout.view_appbar, null);
            toolbar.addView(appBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Drawable drawableClose = ContextCompat.getDrawable(PlayerCardDetailBioActivity.this, R.drawable.ic_close_white_24dp);
            // In the expanded state the toolbar's own navigation icon is tinted with the dark
            // close colour.
            DrawableCompat.setTint(drawableClose, ContextCompat.getColor(PlayerCardDetailBioActivity.this,R.color.player_card_detail_toolbar_close_dark));
            toolbar.setNavigationIcon(drawableClose);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both close buttons call onBackPressed and then finish.
                    onBackPressed();
                    finish();
                }
            });
            final ImageView backView = (ImageView)appBarView.findViewById(R.id.app_bar_back);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();
                }
            });
            final TextView titleView = (TextView)appBarView.findViewById(R.id.appbar_title);
            AppBarLayout appBarLayout = (AppBarLayout) layout.findViewById(R.id.appbar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener(){
                // Per-page state: collapsed records which look is applied, and scrollRange caches
                // the total scroll range.
                boolean collapsed = false;
                int scrollRange = -1;
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The range is read once, on the first callback, and reused after that.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 when expanded to minus the total range when
                    // collapsed. With a range of 420, an offset of -420 gives 0 and applies the
                    // collapsed look. A later offset such as -419 restores the expanded look once,
                    // and the collapsed flag stops it from being reapplied while scrolling in the
                    // expanded range.
                    if (scrollRange + verticalOffset == 0) {
                        titleView.setText(playerCards[position].name != null ? playerCards[position].name : "");
                        collapsed = true;
                        Drawable drawableClose = ContextCompat.getDrawable(PlayerCardDetailBioActivity.this, R.drawable.ic_close_white_24dp);
                        DrawableCompat.setTint(drawableClose, ContextCompat.getColor(PlayerCardDetailBioActivity.this,R.color.player_card_detail_toolbar_close_light));
                        // The toolbar icon is removed so that only the light-tinted close in
                        // backView shows while collapsed.
                        toolbar.setNavigationIcon(null);
                        backView.setImageDrawable(drawableClose);
                        backView.setVisibility(View.VISIBLE);
                    } else if (collapsed){
                        // The title is reset to a single space, not an empty string.
                        titleView.setText(" ");
                        collapsed = false;
                        Drawable drawableClose = ContextCompat.getDrawable(PlayerCardDetailBioActivity.this, R.drawable.ic_close_white_24dp);
                        DrawableCompat.setTint(drawableClose, ContextCompat.getColor(PlayerCardDetailBioActivity.this,R.color.player_card_detail_toolbar_close_dark));
                        toolbar.setNavigationIcon(drawableClose);
                        backView.setVisibility(View.INVISIBLE);
                    }
                }
            });

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view added in instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
