/*
 * Shows upcoming fixtures in a RecyclerView fed by a FixturesClient. onStart creates the client
 * once, with a MatchListListener, and connects it. onStop disconnects it, so updates arrive only
 * while the fragment is started. Each onFixtures call replaces the fixtures array that
 * FixturesAdapter also reads, then calls updateViews. updateViews refreshes the adapter and
 * chooses between the loader, the no-data view and the list.
 */
package tv.tok.fcbarcelonachina.ui.fragments.match;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.FixturesClient;
import tv.tok.fcbarcelonachina.lightstreamer.FixturesEntry;
import tv.tok.fcbarcelonachina.lightstreamer.FixturesListener;
import tv.tok.fcbarcelonachina.ui.fragments.BaseFragment;

/**
 * The coming matches from a FixturesClient that is connected between onStart and onStop. The
 * loader shows until the first update, then the list or, for no fixtures, the no-data view.
 */
public class MatchListFragment extends BaseFragment {

    private Context context;
    private FixturesClient stream;
    /**
     * null means no update has arrived yet; an empty array means an update with no fixtures. Both
     * give zero adapter items, but updateViews treats them differently.
     */
    private FixturesEntry[] fixtures = null;
    /**
     * Built in onCreateView from a resource pattern and AppConfig.language, then shared by every
     * FixtureHolder.bind.
     */
    private SimpleDateFormat dateFormat;

    private View loader;
    private View noData;
    private RecyclerView list;
    private FixturesAdapter adapter;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.match_list_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because the holders and the FixturesClient made in onStart both use it.
        context = getContext();
        dateFormat = new SimpleDateFormat(context.getString(R.string.match_date_time_format),
                new Locale(AppConfig.language));

        View root = inflater.inflate(R.layout.fragment_match_list, container, false);
        loader = root.findViewById(R.id.match_list_loader);
        noData = root.findViewById(R.id.match_list_nodata);
        list = (RecyclerView) root.findViewById(R.id.match_list_items);

        adapter = new FixturesAdapter();
        list.setAdapter(adapter);

        // Reflects whatever fixtures already holds, so a view recreated after an update shows the
        // list at once instead of the loader.
        updateViews();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The client is made once and reused, so each restart reconnects the same client with the
        // same listener.
        if (stream == null) {
            stream = new FixturesClient(context, new MatchListListener());
        }
        stream.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        stream.disconnect();
    }

    private void updateViews() {
        adapter.notifyDataSetChanged();
        // Before the first update only the loader is touched; noData and list keep the visibility
        // the layout gave them.
        if (fixtures == null) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.INVISIBLE);
            // Example: an update with zero fixtures shows noData and hides the list; with three
            // fixtures the list shows three rows and noData is hidden. INVISIBLE keeps their space
            // in the layout.
            noData.setVisibility(fixtures.length == 0 ? View.VISIBLE : View.INVISIBLE);
            list.setVisibility(fixtures.length == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private String nullToEmpty(String in) {
        return in == null ? "" : in;
    }

    private class FixturesAdapter extends RecyclerView.Adapter<FixtureHolder> {

        @Override
        public FixtureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FixtureHolder(parent);
        }

        @Override
        public void onBindViewHolder(FixtureHolder holder, int position) {
            // position is below getItemCount, which reads the same array, so it stays in range as
            // long as notifyDataSetChanged follows each replacement of fixtures.
            holder.bind(fixtures[position]);
        }

        @Override
        public int getItemCount() {
            return fixtures != null ? fixtures.length : 0;
        }
    }

    private class FixtureHolder extends RecyclerView.ViewHolder {

        private TextView dateText, teamsText, competitionText;

        private FixtureHolder(ViewGroup parent) {
            // Inflated against parent without attaching; the RecyclerView attaches the row itself.
            super(LayoutInflater.from(context).inflate(R.layout.fragment_match_list_item, parent, false));
            dateText = (TextView) itemView.findViewById(R.id.match_list_item_date);
            teamsText = (TextView) itemView.findViewById(R.id.match_list_item_teams);
            competitionText = (TextView) itemView.findViewById(R.id.match_list_item_competition);
        }

        private void bind(FixturesEntry entry) {
            // A null date skips formatting and a null name or competition shows as empty text, so
            // partial entries still bind.
            dateText.setText(entry.date != null ? dateFormat.format(entry.date) : "");
            teamsText.setText(context.getString(R.string.match_list_teams,
                    nullToEmpty(entry.homeName), nullToEmpty(entry.awayName)));
            competitionText.setText(nullToEmpty(entry.competition));
        }
    }

    private class MatchListListener extends FixturesListener.FixturesListenerStub {

        @Override
        public void onFixtures(FixturesEntry[] fixtures) {
            // Replaces the whole array; earlier updates are not merged in.
            MatchListFragment.this.fixtures = fixtures;
            updateViews();
        }
    }
}
