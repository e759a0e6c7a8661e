/*
 * Shows the squad's player cards in a grid fed by a PlayerCardsClient subscription, which connects
 * in onStart and disconnects in onStop. The listener stub keeps the card array when it changes and
 * calls updateViews, which swaps the loading indicator for either the grid or a no-data view. The
 * loaded flag and the cards array outlive the view, so onCreateView can restore the right state
 * without waiting for an update. Tapping a card opens a detail screen with the whole array and the
 * tapped index.
 */
package tv.tok.fcbarcelonachina.ui.fragments.playercards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cat.fcbarcelona.FCBChina.R;

import tv.tok.Analytics;
import tv.tok.fcbarcelonachina.lightstreamer.PlayerCard;
import tv.tok.fcbarcelonachina.lightstreamer.PlayerCardsClient;
import tv.tok.fcbarcelonachina.ui.activities.PlayerCardDetailBioActivity;
import tv.tok.fcbarcelonachina.ui.fragments.BaseFragment;
import tv.tok.fcbarcelonachina.ui.sharedviews.WebImageView;

public class PlayerCardsFragment extends BaseFragment
{
    /**
     * Created once and kept across stop and start, so each onStart reconnects the same client and
     * listener.
     */
    private PlayerCardsClient subscription;
    private View loader;
    private View noData;
    /**
     * Stays false until the first listener callback. Until then the loader is shown.
     */
    private boolean loaded;
    private RecyclerView itemList;
    private PlayerCardsAdapter adapter;
    /**
     * Shared by the adapter, the holders' bind and click handlers, and the listener, which
     * replaces the whole array when it changes.
     */
    private PlayerCard[] cards;
    private Context context;

    @Override
    public String getTitle(Context context) { return context.getString(R.string.playercards_summary_title); }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_playercards_summary, container, false);
        loader = rootView.findViewById(R.id.playercards_loader);
        noData = rootView.findViewById(R.id.playercards_nodata);
        // The column count is fixed when the view is built: three columns in landscape, two
        // otherwise.
        int orientation = context.getResources().getConfiguration().orientation;
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        itemList = (RecyclerView) rootView.findViewById(R.id.playercards_items);
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new GridLayoutManager(context, landscape ? 3 : 2));
        adapter = new PlayerCardsAdapter();
        itemList.setAdapter(adapter);
        // Uses the same visibility rules as updateViews but does not notify the adapter, because
        // the new adapter already reads the current cards.
        if (loaded)
        {
            loader.setVisibility(View.GONE);
            if (cards == null || cards.length == 0)
            {
                noData.setVisibility(View.VISIBLE);
                itemList.setVisibility(View.INVISIBLE);
            }
            else
            {
                noData.setVisibility(View.INVISIBLE);
                itemList.setVisibility(View.VISIBLE);
            }
        }
        else
            loader.setVisibility(View.VISIBLE);

        // Tracked on each view creation, including recreation after rotation.
        Analytics.track(context, "Squad");
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The listener is created together with the client, so one listener instance serves the
        // fragment's whole lifetime.
        if (subscription == null)
            subscription = new PlayerCardsClient(getContext(), new PlayerCardsListener());
        subscription.connect();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Guarded because onStop could run without onStart having built a client.
        if (subscription != null) subscription.disconnect();
    }

    /**
     * Runs after a changed update. The no-data view and the grid are toggled with INVISIBLE rather
     * than GONE, so both keep their layout space. An empty array counts as no data, just like
     * null.
     */
    private void updateViews()
    {
        loader.setVisibility(View.GONE);
        if (cards == null || cards.length == 0)
        {
            noData.setVisibility(View.VISIBLE);
            itemList.setVisibility(View.INVISIBLE);
        }
        else
        {
            noData.setVisibility(View.INVISIBLE);
            itemList.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The detail screen gets the whole array and the starting index, so it can move between cards.
     */
    private void openCardDetail(PlayerCard[] playerCards, int currentCardIndex)
    {
        Intent intent = new Intent(context, PlayerCardDetailBioActivity.class);
        intent.putExtra("playerCards", playerCards);
        intent.putExtra("currentCardIndex", currentCardIndex);
        startActivity(intent);
    }

    private class PlayerCardViewHolder extends RecyclerView.ViewHolder
    {
        private WebImageView image;
        private TextView jersey;
        private TextView name;
        private TextView role;

        /**
         * Each holder inflates its own grid cell from the parent passed in by the adapter.
         */
        private PlayerCardViewHolder(ViewGroup parent)
        {
            super(LayoutInflater.from(context).inflate(
                R.layout.fragment_playercards_summary_card_item, parent, false));
            this.image = (WebImageView) itemView.findViewById(R.id.playercards_summary_item_image);
            this.jersey = (TextView) itemView.findViewById(R.id.playercards_summary_item_jersey);
            this.name = (TextView) itemView.findViewById(R.id.playercards_summary_item_name);
            this.role = (TextView) itemView.findViewById(R.id.playercards_summary_item_role);
        }

        private void bind(int position)
        {
            // Reads the fragment's cards at bind time, so a bind after an update shows the new
            // array.
            final PlayerCard card = cards[position];

            // Emptiness is judged by imageKey, while the address loaded is imageUrl. A null or
            // empty key clears the view.
            if (TextUtils.isEmpty(card.imageKey))
                image.setImageUrl(null);
            else
                image.setImageUrl(card.imageUrl);
            // Null fields are shown as empty text, so a recycled cell does not keep another
            // player's values.
            jersey.setText(card.jersey != null ? card.jersey : "");
            name.setText(card.name != null ? card.name : "");
            role.setText(card.role != null ? card.role : "");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The cards field is read when the tap happens, so the detail screen gets the
                    // array current at that moment.
                    openCardDetail(cards, position);
                }
            });
        }
    }

    private class PlayerCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new PlayerCardViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PlayerCardViewHolder viewHolder = (PlayerCardViewHolder)holder;
            viewHolder.bind(position);
        }

        @Override
        public int getItemCount()
        {
            return cards != null ? cards.length : 0;
        }
    }

    /**
     * Receives card updates through the PlayerCardsListener stub and decides whether the grid
     * needs refreshing.
     */
    private class PlayerCardsListener extends tv.tok.fcbarcelonachina.lightstreamer.PlayerCardsListener.Stub
    {
        @Override
        public void onPlayerCardsUpdated(PlayerCard[] playerCards) throws RemoteException
        {
            // The first update always refreshes the views, so a null array ends the loading state.
            // Later ones refresh only when the new array differs from the current one by
            // reference, length or an element's equals. Example: five cards that are equal one by
            // one to the current five leave the grid untouched.
            boolean changed = !PlayerCardsFragment.this.loaded;
            PlayerCardsFragment.this.loaded = true;
            // An identical reference counts as no change. Only the first update can refresh in
            // that case.
            if (PlayerCardsFragment.this.cards != playerCards)
            {
                // A null on either side or a length mismatch counts as a change without comparing
                // elements.
                if (PlayerCardsFragment.this.cards == null ||
                    playerCards == null || PlayerCardsFragment.this.cards.length != playerCards.length)
                    changed = true;
                else
                {
                    for (int i = 0; i < PlayerCardsFragment.this.cards.length; ++i)
                    {
                        // Elements are compared in order, and the first unequal pair ends the
                        // scan.
                        if (!PlayerCardsFragment.this.cards[i].equals(playerCards[i]))
                        {
                            changed = true;
                            break;
                        }
                    }
                }
            }
            if (changed)
            {
                // The new array is stored only when it changed, so an equal update keeps the old
                // array instance.
                PlayerCardsFragment.this.cards = playerCards;
                updateViews();
            }
        }
    }
}
