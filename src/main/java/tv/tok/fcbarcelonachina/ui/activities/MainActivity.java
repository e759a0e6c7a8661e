/*
 * Hosts the main screens in one container and keeps its own history of fragment instances in
 * backStack, separate from the FragmentManager back stack. Each show* method first returns if the
 * target is already current. It then tries popBackStackTo to return to an earlier entry, and only
 * after that pushes a new fragment through showFragment. showFragment and popFragments keep the
 * app bar and the navigation highlight in step with currentFragment. A MatchesClient, connected
 * between onStart and onStop, feeds MatchStreamListener, which tracks the live match and keeps the
 * screen awake while it is in progress.
 */
package tv.tok.fcbarcelonachina.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;

import cat.fcbarcelona.FCBChina.R;

import java.util.ArrayList;
import java.util.List;

import tv.tok.TokTv;
import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchesClient;
import tv.tok.fcbarcelonachina.lightstreamer.MatchesListener;
import tv.tok.fcbarcelonachina.lightstreamer.NewsArticle;
import tv.tok.fcbarcelonachina.ui.fragments.BaseFragment;
import tv.tok.fcbarcelonachina.ui.fragments.home.HomeFragment;
import tv.tok.fcbarcelonachina.ui.fragments.match.MatchFragment;
import tv.tok.fcbarcelonachina.ui.fragments.match.MatchListFragment;
import tv.tok.fcbarcelonachina.ui.fragments.news.NewsFragment;
import tv.tok.fcbarcelonachina.ui.fragments.playercards.PlayerCardsFragment;
import tv.tok.fcbarcelonachina.ui.fragments.videos.VideoListFragment;
import tv.tok.fcbarcelonachina.ui.sharedviews.CustomAppBarView;
import tv.tok.fcbarcelonachina.ui.sharedviews.NavigationBar;

public class MainActivity extends BaseActivity {
    private NavigationBar navigationBar;
    /**
     * The fragment in fragment_container, assigned only after a successful commit; onResume
     * dereferences it, and onCreate fills it through showHomeFragment.
     */
    private BaseFragment currentFragment;
    /**
     * A single instance reused for the whole activity; showHomeFragment and
     * updateNavigationSelection compare against it by identity.
     */
    private HomeFragment homeFragment;
    /**
     * Earlier fragment instances, oldest first; goBack returns to the last entry, and instances
     * are re-added to the container rather than recreated.
     */
    private final List<BaseFragment> backStack = new ArrayList<>();
    private MatchesClient matchStreamClient;
    /**
     * Id of the live match from the latest stream update, or null when none; it is cleared in
     * onStart and onStop, so it only holds values reported during the current connection.
     */
    private String currentMatchId;
    private Match currentMatch;
    private CustomAppBarView appBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldSkip()) return;
        
        // Without a session the login screen is started on top, but the setup below still runs, so
        // this activity is fully built underneath it.
        if (AppConfig.getSession(this) == null) {
            startActivity(new Intent(this, LoginActivity.class));
        }

        setContentView(R.layout.activity_main);

        appBarView = (CustomAppBarView)findViewById(R.id.custom_app_bar);

        // Updates reach the listener only after connect() is called in onStart.
        matchStreamClient = new MatchesClient(this, new MatchStreamListener());

        homeFragment = new HomeFragment();
        homeFragment.setListener(new HomeFragment.HomeListener() {
            @Override
            public void onArticlesSelected(NewsArticle[] articles, int articleIndex) {
                showNewsArticles(articles, articleIndex);
            }

            @Override
            public void onMatchSelected(String matchId) {
                // The match id becomes the content id of the opened MatchFragment, with
                // isMainMatch false.
                showMatch(matchId, false);
            }
        });

        navigationBar = (NavigationBar)findViewById(R.id.navigationbar);
        navigationBar.setListener(new NavigationBar.OnItemSelectedListener() {
            @Override
            public boolean onItemSelected(int index) {
                // result is false only for indexes outside 0 to 3.
                boolean result = true;
                if (index == 0) {
                    showHomeFragment();
                } else if (index == 1) {
                    // The match tab opens the live match as the main match once the stream has
                    // reported one; until then it falls back to the match list.
                    if (TextUtils.isEmpty(currentMatchId)) {
                        showMatchList();
                    } else {
                        showMatch(currentMatchId, true);
                    }
                } else if (index == 2) {
                    showVideoList();
                } else if (index == 3) {
                    showStats();
                } else {
                    result = false;
                }

                return result;
            }
        });
        // currentFragment is still null here, so showFragment pushes nothing onto backStack and
        // hides the back arrow.
        showHomeFragment();

        TokTv.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (shouldSkip()) return;
        
        TokTv.onDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (shouldSkip()) return;

        // Cleared before connecting, so the match tab shows the list until a fresh update names a
        // live match.
        currentMatchId = null;
        matchStreamClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (shouldSkip()) return;

        matchStreamClient.disconnect();
        currentMatchId = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldSkip()) return;

        // Re-applied on every resume, not only when the current fragment changes.
        appBarView.setLoginRequired(currentFragment.requiresLogin());
        TokTv.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (shouldSkip()) return;

        TokTv.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back walks the activity's own history first; the default behaviour runs only once
        // backStack is empty.
        if (backStack.size() > 0) {
            goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TokTv.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TokTv.onConfigurationChanged(this, newConfig);
    }

    private void showHomeFragment() {
        // If home is already in the history, popBackStackTo pops back to it instead of pushing
        // a second copy.
        if (currentFragment != homeFragment && !popBackStackTo(HomeFragment.class, null)) {
            showFragment(homeFragment);
        }
    }

    private void showNewsArticles(NewsArticle[] articles, int articleIndex) {
        // When a news view is already current the call does nothing; otherwise a new NewsFragment
        // is created each time, with no search of backStack.
        if (currentFragment instanceof NewsFragment) return;

        NewsFragment fragment = new NewsFragment();
        fragment.updateArticles(articles, articleIndex);
        showFragment(fragment);
    }

    private void showMatch(String matchId, boolean isMainMatch) {
        // A null id becomes "", so the contentId stored below and later comparisons with
        // TextUtils.equals use the same value.
        if (matchId == null) {
            matchId = "";
        }

        if (currentFragment instanceof MatchFragment && TextUtils.equals(matchId, ((MatchFragment)currentFragment).getContentId())) return;
        // Example: backStack [home, match "A"] with the video list showing; showMatch("A") finds
        // the match at the top, popFragments(1) restores it and backStack becomes [home].
        if (popBackStackTo(MatchFragment.class, matchId)) return;

        Bundle args = new Bundle();
        args.putString("contentId", matchId);
        args.putBoolean("is_main_match", isMainMatch);

        MatchFragment fragment = new MatchFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void showMatchList() {
        if (currentFragment instanceof MatchListFragment) return;
        if (popBackStackTo(MatchListFragment.class, null)) return;

        showFragment(new MatchListFragment());
    }

    private void showVideoList() {
        if (currentFragment instanceof VideoListFragment) return;
        if (popBackStackTo(VideoListFragment.class, null)) return;

        VideoListFragment fragment = new VideoListFragment();
        fragment.setListener(new VideoListFragment.OnVideoSelectedListener() {
            @Override
            public void onVideoSelected(String videoId) {
                // A chosen video opens through showMatch with the video id as content id, never as
                // the main match.
                showMatch(videoId, false);
            }
        });

        showFragment(fragment);
    }

    private void showStats() {
        if(currentFragment instanceof PlayerCardsFragment) return;
        if(popBackStackTo(PlayerCardsFragment.class, null)) return;

        showFragment(new PlayerCardsFragment());
    }

    /**
     * Replaces the container with fragment. Only if the commit succeeds does it push the outgoing
     * fragment onto backStack and refresh the app bar and navigation. onHide is called on the
     * outgoing fragment before the commit is attempted.
     */
    private void showFragment(BaseFragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        BaseFragment toHide = null;
        if (currentFragment != null) {
            toHide = currentFragment;
            toHide.onHide();
            // The fade is set only when replacing an existing fragment, so the first fragment
            // appears without animation.
            transaction.setCustomAnimations(R.anim.view_fade_in, R.anim.view_fade_out);
        }

        transaction.replace(R.id.fragment_container, fragment);

        boolean committed = false;
        try {
            // commit() throws IllegalStateException once the activity state has been saved; the
            // exception is caught and backStack, currentFragment and the app bar are left as they
            // were.
            transaction.commit();
            currentFragment = fragment;
            committed = true;
        } catch (IllegalStateException ignored) {}

        // Only update the UI when the transaction went through
        if (committed) {
            if (toHide != null) {
                // Pushing means there is now somewhere to go back to, so the back arrow is shown
                // and wired to goBack.
                backStack.add(toHide);
                appBarView.setBackVisible(true);
                appBarView.setListener(new CustomAppBarView.OnBackListener() {
                    @Override
                    public void onBackClicked() {
                        goBack();
                    }
                });
            } else {
                appBarView.setBackVisible(false);
            }
            appBarView.setTitle(currentFragment.getTitle(this));
            appBarView.setBackEnabled(currentFragment.allowsBack());
            appBarView.setLoginRequired(currentFragment.requiresLogin());
            updateNavigationSelection();
        }
    }

    /**
     * Returns false when backStack is empty or the commit fails.
     */
    private boolean goBack() {
        return popFragments(1);
    }

    /**
     * Returns to the entry count places from the top of backStack and drops it and everything
     * above it. Example: [A, B, C] with D showing and count 2 targets B at index 3-2=1, removes
     * indices 2 and 1 leaving [A], and keeps the back arrow because 3 > 2. Returns false when
     * count exceeds the stack or the commit throws.
     */
    private boolean popFragments(int count) {
        boolean result = false;

        int stackSize = backStack.size();

        if (stackSize >= count) {
            BaseFragment fragment = backStack.get(stackSize - count);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.view_fade_in, R.anim.view_fade_out);
            transaction.replace(R.id.fragment_container, fragment);

            boolean committed = false;
            try {
                transaction.commit();
                currentFragment = fragment;
                committed = true;
            } catch (IllegalStateException ignored) {}

            if (committed) {
                // The restored fragment gets onShow; the fragment being left is not pushed
                // anywhere.
                currentFragment.onShow();

                if (stackSize > count) {
                    appBarView.setBackVisible(true);
                    appBarView.setListener(new CustomAppBarView.OnBackListener() {
                        @Override
                        public void onBackClicked() {
                            goBack();
                        }
                    });
                } else {
                    appBarView.setBackVisible(false);
                }
                appBarView.setTitle(currentFragment.getTitle(this));
                appBarView.setBackEnabled(currentFragment.allowsBack());
                appBarView.setLoginRequired(currentFragment.requiresLogin());

                // Removal runs from the top downward so the lower indices stay valid while
                // removing.
                for (int i = stackSize - 1; i >= stackSize - count; --i) {
                    backStack.remove(i);
                }

                updateNavigationSelection();
                result = true;
            }
        }

        return result;
    }

    /**
     * Searches backStack newest first for an entry whose class is exactly fragmentClass, so
     * subclasses do not match, and whose content id equals contentId, with null matching only
     * null. It then pops back to the first hit. popCount is the hit's distance from the top plus
     * one, so a hit at index 1 of 3 entries gives 2.
     */
    private boolean popBackStackTo(Class<? extends BaseFragment> fragmentClass, String contentId) {
        boolean result = false;

        for (int i = backStack.size() - 1, popCount = 0; i >= 0; --i) {
            ++popCount;

            BaseFragment fragment = backStack.get(i);

            if (fragmentClass.equals(fragment.getClass()) && TextUtils.equals(contentId, fragment.getContentId())) {
                result = popFragments(popCount);
                break;
            }
        }

        return result;
    }

    private void updateNavigationSelection() {
        if (currentFragment == homeFragment) {
            navigationBar.setSelectedIndex(0);
        } else if (currentFragment instanceof MatchFragment && currentMatchId != null && currentMatchId.equals(currentFragment.getContentId())) {
            navigationBar.setSelectedIndex(1);
        } else if (currentFragment instanceof VideoListFragment) {
            navigationBar.setSelectedIndex(2);
        } else if (currentFragment instanceof PlayerCardsFragment) {
            navigationBar.setSelectedIndex(3);
        } else {
            navigationBar.setSelectedIndex(-1);
        }
    }

    /**
     * Each update picks the first match flagged live, or none. It may open that match
     * automatically, sets the keep-screen-on flag from its progress and records it as the live
     * match.
     */
    private class MatchStreamListener extends MatchesListener.Stub {
        @Override
        public void onMatchesUpdated(Match[] matches) throws RemoteException {
            Match liveMatch = null;
            if (matches != null && matches.length > 0) {
                for (Match match : matches) {
                    if (match.live) {
                        liveMatch = match;
                        break;
                    }
                }
            }

            if (liveMatch != null) {
                if (liveMatch.inProgress) {
                    // currentMatchId and currentMatch still hold the previous update here, since
                    // they are reassigned below. Example: the last update reported live match "X"
                    // not yet in progress, and now it is followed and in progress, so
                    // showMatch("X", true) opens it unless that match is already current.
                    if (currentMatchId != null
                    && liveMatch.followed
                    && (currentMatch == null || !currentMatch.inProgress)
                    && !(currentFragment instanceof MatchFragment && currentMatchId.equals(currentFragment.getContentId()))) {
                        showMatch(currentMatchId, true);
                    }
                    // The screen stays awake only while the live match is in progress; an update
                    // with no live match leaves the flag as it was.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                currentMatchId = liveMatch.id;
                currentMatch = liveMatch;
            } else {
                currentMatchId = null;
                currentMatch = null;
            }
        }
    }
}
