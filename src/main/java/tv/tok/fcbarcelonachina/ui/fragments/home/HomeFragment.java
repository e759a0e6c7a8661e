/*
 * Shows a home screen with a bar of matches and a list of news entries, both fed by two
 * subscription clients. The clients are created in onCreateView, connected in onStart and
 * disconnected in onStop. Each client hands an array to its callback, which compares it with the
 * stored array and, only when they differ, stores it and refreshes the view: the match bar through
 * updateMatchBar, or the news adapter, hiding the loader on the first data. The stored arrays
 * outlive the view, so onCreateView restores the bar and the list from them. Taps leave through
 * HomeListener, either as a match id or as the article list with the tapped index.
 */
package tv.tok.fcbarcelonachina.ui.fragments.home;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.tok.Analytics;
import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchesClient;
import tv.tok.fcbarcelonachina.lightstreamer.MatchesListener;
import tv.tok.fcbarcelonachina.lightstreamer.News;
import tv.tok.fcbarcelonachina.lightstreamer.NewsArticle;
import tv.tok.fcbarcelonachina.lightstreamer.NewsClient;
import tv.tok.fcbarcelonachina.lightstreamer.NewsListener;
import tv.tok.fcbarcelonachina.ui.fragments.BaseFragment;
import tv.tok.fcbarcelonachina.ui.sharedviews.WebImageView;

public class HomeFragment extends BaseFragment {

    /**
     * Taken in onCreate; used for the date format, the clients and the row inflation in
     * NewsAdapter.
     */
    private Context context;
    private HomeListener listener;

    private View matchBarContainer;
    private MultiMatchBar matchBar;
    /**
     * Last match array accepted by MatchUpdateCallback; null until the first update and kept when
     * the view is recreated.
     */
    private Match[] matches;

    private View newsLoader;
    /**
     * True while the news loader is on screen; the first differing news update clears it and swaps
     * the loader for the list.
     */
    private boolean showingLoader;
    private RecyclerView newsRecycler;
    private SimpleDateFormat dateFormat;

    private MatchesClient matchSubscription;
    private NewsClient newsSubscription;
    /**
     * May hold entries that are not NewsArticle; binding and openArticle both test the type before
     * using an entry.
     */
    private News[] news;
    private NewsAdapter newsAdapter;

    public HomeFragment() {}

    @Override
    public String getTitle(Context context) {return null;}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The formatter uses the locale built from AppConfig.language rather than the device
        // default, so month and day names follow that language.
        dateFormat = new SimpleDateFormat(context.getString(R.string.news_date_time_format), new Locale(AppConfig.language));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // New clients and a new adapter are made on every view creation; Android calls onStart
        // after this, so connect always finds them set.
        newsAdapter = new NewsAdapter();
        matchSubscription = new MatchesClient(context, new MatchUpdateCallback());
        newsSubscription = new NewsClient(context, new NewsUpdateCallback());

        ViewGroup home = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
        matchBarContainer = home.findViewById(R.id.matchbar_container);
        matchBar = (MultiMatchBar) home.findViewById(R.id.multi_matchbar);

        newsLoader = home.findViewById(R.id.news_loader);
        newsRecycler = (RecyclerView) home.findViewById(R.id.news_recycler);
        newsRecycler.setAdapter(newsAdapter);

        matchBar.setListener(new MultiMatchBar.OnMatchClickListener() {
            public void onMatchClicked(Match match) {
                // A tap that yields no match, or arrives with no listener set, is dropped.
                if (listener != null && match != null) {
                    listener.onMatchSelected(match.id);
                }
            }
        });

        // Restores the bar from matches received before this view existed; with none, the
        // container keeps the visibility the layout gives it.
        if (matches != null && matches.length > 0) {updateMatchBar();}

        // With news already stored, the list is shown at once; otherwise the loader stays and the
        // news callback swaps the views when data first arrives.
        if (news != null && news.length > 0) {
            showingLoader = false;
            newsLoader.setVisibility(View.GONE);
            newsRecycler.setVisibility(View.VISIBLE);
        }
        else {showingLoader = true;}

        Analytics.trackScreen(context, "Home");

        return home;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the disconnect calls in onStop, so the clients are connected only while the
        // fragment is started.
        matchSubscription.connect();
        newsSubscription.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        matchSubscription.disconnect();
        newsSubscription.disconnect();
    }

    public void setListener(HomeListener listener) {this.listener = listener;}

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView timestamp;
        private WebImageView picture;
        private TextView title;
        private TextView subtitle;

        private NewsViewHolder(View root) {
            super(root);
            this.root = root;
            timestamp = (TextView) root.findViewById(R.id.timestamp);
            picture = (WebImageView) root.findViewById(R.id.picture);
            title = (TextView) root.findViewById(R.id.title);
            subtitle = (TextView) root.findViewById(R.id.subtitle);
        }
    }

    private class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            return new NewsViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_home_newslist_item_article, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, final int position) {

            // An entry that is not a NewsArticle binds as an empty article: it shows nothing and a
            // tap on it opens nothing.
            final NewsArticle article = (news[position] instanceof NewsArticle) ? (NewsArticle) news[position] : new NewsArticle();

            // Each field is hidden when missing and set visible again otherwise, since a recycled
            // holder may still carry GONE from the article it showed before.
            if (article.timestamp == null) {holder.timestamp.setVisibility(View.GONE);}
            else {
                holder.timestamp.setVisibility(View.VISIBLE);
                holder.timestamp.setText(dateFormat.format(article.timestamp));
            }

            if (TextUtils.isEmpty(article.imageUrl)) {holder.picture.setVisibility(View.GONE);}
            else {
                holder.picture.setVisibility(View.VISIBLE);
                holder.picture.setImageUrl(article.imageUrl);
            }

            if (TextUtils.isEmpty(article.title)) {holder.title.setVisibility(View.GONE);}
            else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(article.title);
            }

            if (TextUtils.isEmpty(article.subtitle)) {holder.subtitle.setVisibility(View.GONE);}
            else {
                holder.subtitle.setVisibility(View.VISIBLE);
                holder.subtitle.setText(article.subtitle);
            }

            // The listener is replaced on each bind, so a tap opens the article bound to this row
            // now, not an earlier one.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(article);
                }
            });

        }

        @Override
        public int getItemCount() {return (news == null ? 0 : news.length);}

    }

    /**
     * Builds the list of NewsArticle entries in stored order and finds the tapped one's index in
     * that filtered list, not in news. Example: news [A, X, B] with X not an article; tapping B
     * sends [A, B] and 1. The match is by identity, so the empty NewsArticle made for a
     * non-article row is never found, selected stays -1 and nothing is sent.
     */
    private void openArticle(News news) {

        if (news instanceof NewsArticle) {

            int selected = -1;
            List<NewsArticle> articles = new ArrayList<>();

            for (News n : this.news) {
                if (n instanceof NewsArticle) {
                    if (n == news) {selected = articles.size();}
                    articles.add((NewsArticle) n);
                }
            }

            if (selected != -1 && listener != null) {
                listener.onArticlesSelected(articles.toArray(new NewsArticle[articles.size()]), selected);
            }

        }

    }

    /**
     * Takes the first live match, publishes it in AppConfig.liveMatch, and shows the bar only when
     * some match is live; the bar then gets the whole array, non-live matches included.
     */
    private void updateMatchBar() {

        Match live = null;

        if (matches != null && matches.length > 0) {
            for (Match m : matches) {
                if (m.live) {
                    live = m;
                    break;
                }
            }
        }

        // Written even when null, so a match that is no longer live is cleared.
        AppConfig.liveMatch = live;

        if (live == null) {matchBarContainer.setVisibility(View.GONE);}
        else {
            matchBar.setMatchArray(matches);
            matchBarContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean allowsBack() {return true;}

    @Override
    public boolean requiresLogin() {return AppConfig.session.requiresLogin();}

    private class MatchUpdateCallback extends MatchesListener.Stub {
        @Override
        public void onMatchesUpdated(Match[] matches) throws RemoteException {
            // Refresh only when the received list differs from the current one
            boolean differs = (HomeFragment.this.matches == null || matches.length != HomeFragment.this.matches.length);
            // Same length: compares pairwise with equals. Example: stored [m1, m2], received [m1,
            // m3] where m3 does not equal m2, so the new array replaces the old.
            if (!differs) {
                for (int i = 0; i <= HomeFragment.this.matches.length - 1; i ++) {
                    if (!HomeFragment.this.matches[i].equals(matches[i])) {
                        differs = true;
                        break;
                    }
                }
            }
            if (differs) {
                HomeFragment.this.matches = matches;
                // Only after the store does updateMatchBar see the new array.
                updateMatchBar();
            }
        }
    }

    private class NewsUpdateCallback extends NewsListener.Stub {
        @Override
        public void onNewsUpdated(News[] news) throws RemoteException {
            // Refresh only when the received list differs from the current one
            boolean differs = (HomeFragment.this.news == null || news.length != HomeFragment.this.news.length);
            if (!differs) {
                for (int i = 0; i <= HomeFragment.this.news.length - 1; i ++) {
                    if (!HomeFragment.this.news[i].equals(news[i])) {
                        differs = true;
                        break;
                    }
                }
            }
            if (differs) {
                HomeFragment.this.news = news;
                // Rebinds every row, since the whole array was replaced.
                newsAdapter.notifyDataSetChanged();
                // The loader is swapped out once; later updates only refresh the adapter.
                if (showingLoader) {
                    showingLoader = false;
                    newsLoader.setVisibility(View.GONE);
                    newsRecycler.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public interface HomeListener {
        /**
         * Receives the id field of the tapped Match.
         */
        void onMatchSelected(String matchId);
        /**
         * position indexes articles, which holds only NewsArticle entries.
         */
        void onArticlesSelected(NewsArticle[] articles, int position);
    }

}
