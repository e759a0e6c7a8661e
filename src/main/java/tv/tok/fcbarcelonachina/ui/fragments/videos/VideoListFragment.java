/*
 * Lists matches with videos from a MatchesClient created once in onCreate with a
 * VideoListListener. The client is connected in onStart and disconnected in onStop. Each update
 * stores the array, sets loaded and, once the view exists, calls updateViews, which picks the
 * loader, the no-data view or the list and refreshes VideoAdapter. A tapped row passes its match
 * id to the OnVideoSelectedListener given to setListener, if any.
 */
package tv.tok.fcbarcelonachina.ui.fragments.videos;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.Match;
import tv.tok.fcbarcelonachina.lightstreamer.MatchesClient;
import tv.tok.fcbarcelonachina.lightstreamer.MatchesListener;
import tv.tok.fcbarcelonachina.ui.fragments.BaseFragment;
import tv.tok.fcbarcelonachina.ui.sharedviews.WebImageView;

/**
 * The matches whose videos can be watched, fed by a MatchesClient subscription that is connected
 * between onStart and onStop. A tap hands the match id to the listener.
 */
public class VideoListFragment extends BaseFragment {

    private Context context;
    private OnVideoSelectedListener listener;
    private MatchesClient subscription;
    private Match[] matches;
    /**
     * Set by the first update and never cleared, so the loader shows only until then. A later
     * update with null or no matches shows the no-data view, not the loader.
     */
    private boolean loaded;
    private SimpleDateFormat dateFormat;

    private View loader;
    private View noData;
    private RecyclerView list;
    /**
     * Created with the fragment, so a recreated view attaches the same adapter, which still reads
     * the current matches.
     */
    private final VideoAdapter adapter = new VideoAdapter();

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.videos_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        dateFormat = new SimpleDateFormat(context.getString(R.string.match_date_time_format), new Locale(AppConfig.language));
        // One client per fragment instance; start and stop only connect and disconnect it.
        subscription = new MatchesClient(context, new VideoListListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_list, container, false);
        loader = root.findViewById(R.id.video_list_loader);
        noData = root.findViewById(R.id.video_list_nodata);
        list = (RecyclerView) root.findViewById(R.id.video_list_recycler);
        list.setAdapter(adapter);
        // Shows data that arrived before this view existed, because the listener skips updateViews
        // while list is null.
        updateViews();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        subscription.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        subscription.disconnect();
    }

    public void setListener(OnVideoSelectedListener listener) {
        this.listener = listener;
    }

    private void updateViews() {
        // Once loaded, null and empty are treated alike and both show noData. Example: loaded with
        // two matches gives loader GONE, noData GONE and list VISIBLE; before loading only the
        // loader is visible.
        boolean empty = matches == null || matches.length == 0;
        loader.setVisibility(loaded ? View.GONE : View.VISIBLE);
        noData.setVisibility(loaded && empty ? View.VISIBLE : View.GONE);
        list.setVisibility(loaded && !empty ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private class VideoHolder extends RecyclerView.ViewHolder {
        private final WebImageView logo;
        private final TextView teams;
        private final TextView date;

        private VideoHolder(ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.fragment_video_list_item, parent, false));
            logo = (WebImageView) itemView.findViewById(R.id.video_list_item_logo);
            teams = (TextView) itemView.findViewById(R.id.video_list_item_teams);
            date = (TextView) itemView.findViewById(R.id.video_list_item_date);
        }

        private void bind(final Match match) {
            // Only the home team's logo appears in a row.
            logo.setImageUrl(match.homeLogoUrl);
            teams.setText(context.getString(R.string.match_list_teams, match.homeName, match.awayName));
            date.setText(match.date != null ? dateFormat.format(match.date) : "");
            // Set again on every bind, so a recycled row reports the match it shows now, not the
            // one it was first bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing.
                    if (listener != null) {
                        listener.onVideoSelected(match.id);
                    }
                }
            });
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoHolder(parent);
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            holder.bind(matches[position]);
        }

        @Override
        public int getItemCount() {
            return matches != null ? matches.length : 0;
        }
    }

    private class VideoListListener extends MatchesListener.Stub {
        @Override
        public void onMatchesUpdated(Match[] matches) throws RemoteException {
            VideoListFragment.this.matches = matches;
            loaded = true;
            // Updates can arrive before onCreateView; the stored values are then shown by the
            // updateViews call there.
            if (list != null) {
                updateViews();
            }
        }
    }

    public interface OnVideoSelectedListener {
        /**
         * Receives the tapped Match's id.
         */
        void onVideoSelected(String videoId);
    }

}
