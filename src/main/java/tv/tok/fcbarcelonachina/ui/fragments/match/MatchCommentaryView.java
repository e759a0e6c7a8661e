/*
 * Shows a live match's commentary as a striped list, fed by a MatchClient subscription whose
 * listener pushes match and comment updates into this view. Callers set the key with setMatchKey
 * before start(); stop() disconnects and drops the client. Each listener callback stores a new
 * match or comments array only when it differs from the held one, then calls refresh(), which
 * notifies the adapter and picks among the loader, the no-data view and the list. The adapter
 * reads the shared comments field directly for both its count and its rows.
 */
package tv.tok.fcbarcelonachina.ui.fragments.match;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchClient;
import tv.tok.fcbarcelonachina.lightstreamer.MatchComment;
import tv.tok.fcbarcelonachina.lightstreamer.MatchEvent;
import tv.tok.fcbarcelonachina.lightstreamer.MatchListener;
import tv.tok.fcbarcelonachina.lightstreamer.MatchPlayer;

public class MatchCommentaryView extends FrameLayout {

    private Context context;
    private String matchKey;
    private Match match;
    private MatchClient subscription;
    /**
     * Null means no comments have arrived yet, which keeps the loader up for a match with details;
     * an empty array means there are none and shows the no-data view.
     */
    private MatchComment[] comments = null;

    private RecyclerView recyclerView;
    private View loadingView, noDataView;
    /**
     * Background colors for alternating rows, resolved once in init so binding does not look them
     * up for each row.
     */
    private int evenRowColor, oddRowColor;

    private CommentaryAdapter adapter;

    public MatchCommentaryView(Context context) {
        super(context);
        init(context);
    }

    public MatchCommentaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MatchCommentaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.evenRowColor = ContextCompat.getColor(context, R.color.table_even_row_color_bg);
        this.oddRowColor = ContextCompat.getColor(context, R.color.table_odd_row_color_bg);

        adapter = new CommentaryAdapter();

        // Inflated against this view without attaching, so it gets layout params from this
        // FrameLayout and addView below adds it once.
        View v = LayoutInflater.from(this.context).inflate(R.layout.fragment_match_commentary, this, false);

        loadingView = v.findViewById(R.id.match_commentary_loader);
        noDataView = v.findViewById(R.id.match_commentary_nodata);
        recyclerView = (RecyclerView) v.findViewById(R.id.match_commentary_recycler);

        addView(v);

        recyclerView.setAdapter(adapter);

        // No match is known yet, so this first refresh leaves the loader visible until the
        // listener delivers data.
        refresh();
    }

    /**
     * Read only by start(), and only while no client exists.
     */
    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    /**
     * The client is built once for the current key and reused on later calls while it is kept.
     * Without a key set by setMatchKey nothing connects.
     */
    public void start() {
        if(!TextUtils.isEmpty(matchKey)) {
            if(subscription == null)
                subscription = new MatchClient(context, matchKey, new CommentaryListener());
        }
        if(subscription != null)
            subscription.connect();
    }

    /**
     * Dropping the client means a later start() builds a new one for whatever key is set then.
     */
    public void stop() {
        if(subscription != null) {
            subscription.disconnect();
            subscription = null;
        }
    }

    /**
     * Called from init and from each listener update that changes match or comments. For example,
     * a match with hasDetails false shows the no-data view whatever comments holds; with
     * hasDetails true, an empty comments array also shows no-data, and two comments show the list.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
        // keep loading until the match is known and, if it has details, its comments too
        if(match == null || (match.hasDetails && comments == null))
            loadingView.setVisibility(View.VISIBLE);
        else {
            if(!match.hasDetails) {
                loadingView.setVisibility(View.INVISIBLE);
                noDataView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                if(comments.length == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    noDataView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Lets a comment with no time or text show as an empty field.
     */
    private String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    private class CommentaryAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(((CommentaryHolder) holder), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public CommentaryHolder createItemHolder(ViewGroup parent, int viewType) {
            return new CommentaryHolder(parent);
        }

        /**
         * Position parity picks the stripe and the ends get extra margin; with 3 comments, rows 0
         * and 2 use the even color, row 0 is first and row 2 is last, while a single comment is
         * both first and last.
         */
        public void bindItem(CommentaryHolder holder, int position) {
            holder.bind(comments[position], position % 2 == 0, position == 0, position == comments.length - 1);
        }

        @Override
        public int getItemCount() {
            // Zero before the first comments arrive, so the list stays empty while the loader
            // shows.
            return comments != null ? comments.length : 0;
        }
    }

    private class CommentaryHolder extends RecyclerView.ViewHolder {

        private TextView timeView, textView;
        private View dividerView;

        /**
         * Inflated against the parent without attaching, so itemView carries
         * RecyclerView.LayoutParams, which bind casts and edits.
         */
        private CommentaryHolder(ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.fragment_match_commentary_item, parent, false));

            this.timeView = (TextView) itemView.findViewById(R.id.team_commentary_item_time);
            this.textView = (TextView) itemView.findViewById(R.id.team_commentary_item_text);
            this.dividerView = itemView.findViewById(R.id.team_commentary_item_divider);
        }

        private void bind(MatchComment comment, boolean even, boolean first, boolean last) {
            int rowColor = even ? evenRowColor : oddRowColor;

            timeView.setText(emptyIfNull(comment.time));
            timeView.setBackgroundColor(rowColor);

            textView.setText(emptyIfNull(comment.text));
            textView.setBackgroundColor(rowColor);

            // Holders are recycled, so both margins and the divider are set on every branch;
            // otherwise a holder that once bound an end row would keep its margin or hidden
            // divider at a middle position.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if(first) {
                layoutParams.topMargin = Math.round(context.getResources().getDimension(R.dimen.match_comments_vmargin));
            } else {
                layoutParams.topMargin = 0;
            }
            if(last) {
                layoutParams.bottomMargin = Math.round(context.getResources().getDimension(R.dimen.match_comments_vmargin));
                dividerView.setVisibility(View.GONE);
            } else {
                layoutParams.bottomMargin = 0;
                dividerView.setVisibility(View.VISIBLE);
            }
            itemView.setLayoutParams(layoutParams);

        }

    }

    private class CommentaryListener extends MatchListener.Adapter {
        @Override
        public void onMatchChanged(Match match) throws RemoteException {
            // Replaces the held match only when equals reports a change, so a repeated identical
            // update skips the refresh.
            boolean refresh = MatchCommentaryView.this.match == null || !MatchCommentaryView.this.match.equals(match);

            if(refresh) {
                MatchCommentaryView.this.match = match;
                MatchCommentaryView.this.refresh();
            }
        }

        @Override
        public void onHomePlayersChanged(MatchPlayer[] players) throws RemoteException {

        }

        @Override
        public void onAwayPlayersChanged(MatchPlayer[] players) throws RemoteException {

        }

        @Override
        public void onCommentsChanged(MatchComment[] comments) throws RemoteException {
            // A different length, or the first index where equals fails, triggers a refresh; for
            // example, old and new arrays of 4 where index 2 differs stop the loop at i = 2.
            boolean refresh = MatchCommentaryView.this.comments == null || comments.length != MatchCommentaryView.this.comments.length;
            if (!refresh) {
                for (int i = 0, l = MatchCommentaryView.this.comments.length; i < l; i++) {
                    if (!MatchCommentaryView.this.comments[i].equals(comments[i])) {
                        refresh = true;
                        break;
                    }
                }
            }

            if (refresh) {
                MatchCommentaryView.this.comments = comments;
                MatchCommentaryView.this.refresh();
            }
        }

        @Override
        public void onEventsChanged(MatchEvent[] events) throws RemoteException {

        }
    }

}
