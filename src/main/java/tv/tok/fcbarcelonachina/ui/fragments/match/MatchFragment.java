/*
 * Shows the match area for one match key and switches between a live view and a pre-match view.
 * Its own MatchClient only watches the match summary. Each change goes through updateContent,
 * which records the match in AppConfig.currentMatch and swaps the child view inside the container.
 * Each child opens its own client for the same key. The started flag keeps the children's
 * connections in step with onStart and onStop, including children created while the fragment is
 * already running.
 */
package tv.tok.fcbarcelonachina.ui.fragments.match;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.Analytics;
import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchClient;
import tv.tok.fcbarcelonachina.lightstreamer.MatchComment;
import tv.tok.fcbarcelonachina.lightstreamer.MatchEvent;
import tv.tok.fcbarcelonachina.lightstreamer.MatchListener;
import tv.tok.fcbarcelonachina.lightstreamer.MatchPlayer;
import tv.tok.fcbarcelonachina.ui.fragments.BaseFragment;

public class MatchFragment extends BaseFragment {

    private Context context;

    private CoordinatorLayout root;

    private String matchKey;
    private MatchClient stream;
    private Match match = null;

    /**
     * True between onStart and onStop. updateContent reads it to decide whether a child it adds
     * must start at once and whether a child it removes must be stopped first.
     */
    private boolean started;

    private LiveMatchView liveView;
    private MatchEmptyView emptyView;
    private RelativeLayout container;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.match_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();
        // The content id is the match key; when it is empty no client is created, so no match
        // arrives and the container stays empty.
        matchKey = getContentId();

        if (!TextUtils.isEmpty(matchKey)) {
            stream = new MatchClient(context, matchKey, new MatchFragmentListener());
        }

        root = (CoordinatorLayout) inflater.inflate(R.layout.fragment_match, container, false);
        this.container = (RelativeLayout) root.findViewById(R.id.fragment_match_container);

        // On first creation match is still null and nothing is added. When the view is recreated,
        // a match received earlier rebuilds the right child at once.
        updateContent();

        Bundle args = getArguments();
        // The screen is reported to analytics only when the arguments mark this as the main match.
        if (args != null && args.getBoolean("is_main_match")) Analytics.trackScreen(context, "Match Area");

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        started = true;

        // Children that already exist are started here; any child created later by updateContent
        // starts itself because started is now true.
        if (liveView != null) {
            liveView.start();
        }
        if (emptyView != null) {
            emptyView.start();
        }
        if (stream != null) {
            stream.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        started = false;

        if (stream != null) {
            stream.disconnect();
        }
        if (liveView != null) {
            liveView.stop();
        }
        if (emptyView != null) {
            emptyView.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the references makes the next onCreateView, which inflates a new container,
        // build fresh children instead of reusing ones attached to the old layout.
        liveView = null;
        emptyView = null;
    }

    private void updateContent() {
        // Publishes the latest match, including null, to shared app state before the views are
        // swapped.
        AppConfig.currentMatch = match;

        // A live match shows only LiveMatchView, a non-live match shows only MatchEmptyView, and a
        // null match shows neither. Any view being removed is stopped first if the fragment is
        // running.
        if (match != null) {
            if (match.live) {
                if (emptyView != null) {
                    if (started) {
                        emptyView.stop();
                    }
                    container.removeView(emptyView);
                    emptyView = null;
                }

                if (liveView == null) {
                    liveView = new LiveMatchView(context, matchKey);
                    if (started) {
                        liveView.start();
                    }
                    container.addView(liveView, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            } else {
                if (liveView != null) {
                    if (started) {
                        liveView.stop();
                    }
                    container.removeView(liveView);
                    liveView = null;
                }

                if (emptyView == null) {
                    emptyView = new MatchEmptyView(context, matchKey);
                    if (started) {
                        emptyView.start();
                    }
                    container.addView(emptyView, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }
        } else {
            if (emptyView != null) {
                if (started) {
                    emptyView.stop();
                }
                container.removeView(emptyView);
                emptyView = null;
            }
            if (liveView != null) {
                if (started) {
                    liveView.stop();
                }
                container.removeView(liveView);
                liveView = null;
            }
        }
    }

    private class MatchFragmentListener extends MatchListener.Adapter {

        @Override
        public void onMatchChanged(Match match) throws RemoteException {
            // Only a match that differs by equals reaches updateContent, so unchanged updates
            // neither touch AppConfig nor rebuild views.
            if (MatchFragment.this.match == null || !MatchFragment.this.match.equals(match)) {
                MatchFragment.this.match = match;
                updateContent();
            }
        }

        @Override
        public void onHomePlayersChanged(MatchPlayer[] players) throws RemoteException {}

        @Override
        public void onAwayPlayersChanged(MatchPlayer[] players) throws RemoteException {}

        @Override
        public void onCommentsChanged(MatchComment[] comments) throws RemoteException {}

        @Override
        public void onEventsChanged(MatchEvent[] events) throws RemoteException {}
    }
}
