/*
 * Runs inside the app and shares one LightstreamerClient, connected in onCreate, among all binder
 * clients. Each add call registers or finds an Item keyed by adapter and item name, replays its
 * last values from memory or the cache to the new listener, and opens a MERGE subscription for the
 * first listener. Server updates go through ItemSubscriptionListener, which parses each changed
 * field's JSON, saves it, stores it in Item.values and posts it to every listener on the main
 * thread. One lock guards the item map and each item's values, listeners and subscription, and the
 * last removal unsubscribes.
 */
package tv.tok.fcbarcelonachina.lightstreamer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.lightstreamer.client.ItemUpdate;
import com.lightstreamer.client.LightstreamerClient;
import com.lightstreamer.client.Subscription;
import com.lightstreamer.client.SubscriptionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.tok.fcbarcelonachina.AppConfig;
import tv.tok.fcbarcelonachina.lightstreamer.Cacheable.CacheableCreator;

/**
 * In-process service that keeps one MERGE subscription to the Lightstreamer server for each
 * adapter item that has listeners. Every field carries the JSON text of a cacheable (or of an
 * array of them); the last value of each field is kept in memory and in the cache, and the item's
 * listeners get it on the main thread.
 */
public class LightstreamerService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		// Expired cache entries are dropped before addListener can load anything from the cache.
		CacheFiles.purgeExpired(this);
		client = new LightstreamerClient(AppConfig.lightstreamerServerAddress, AppConfig.lightstreamerAdapterSet);
		client.connect();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Clearing listeners under the lock makes any post still queued on the main handler find
		// its listener missing and do nothing.
		synchronized (lock) {
			for (Item<?> item : items.values()) {
				item.listeners.clear();
				item.subscription = null;
			}
		}
		client.disconnect();
		super.onDestroy();
	}

	/**
	 * Returns the item registered under the candidate's adapter and name, registering the
	 * candidate when there is none yet.
	 */
	@SuppressWarnings("unchecked")
	private <L extends IInterface> Item<L> item(Item<L> candidate) {
		// Example: the match adapter with item 123 gives the key match/123, so each matchId gets
		// its own Item and subscription, while data, fixtures and the others share one each.
		String key = candidate.adapter + "/" + candidate.name;
		synchronized (lock) {
			Item<L> item = (Item<L>) items.get(key);
			if (item == null) {
				// Each binder call builds a fresh candidate. When one is already registered, the
				// new one is discarded, so its deliver override must behave like the registered
				// one.
				item = candidate;
				items.put(key, item);
			}
			return item;
		}
	}

	private <L extends IInterface> void addListener(Item<L> item, L listener) {
		// A null listener is ignored: no Item state changes and no subscription is opened.
		if (listener == null) {
			return;
		}
		synchronized (lock) {
			item.listeners.add(listener);
			for (int i = 0; i < item.fields.length; i++) {
				// Only fields still unset since the Item was registered go to the cache; later add
				// calls replay the in-memory value.
				if (item.values[i] == null) {
					item.values[i] = item.fields[i].load(this, item.key(i));
				}
				if (item.values[i] != null) {
					// Each known field is posted separately, so a MatchListener may get
					// onMatchChanged before onHomePlayersChanged. Fields with no value yet are
					// skipped.
					post(item, listener, i, item.values[i]);
				}
			}
			// Only the first listener opens the subscription; later ones share it and rely on the
			// replay above for current values.
			if (item.subscription == null) {
				String[] names = new String[item.fields.length];
				for (int i = 0; i < names.length; i++) {
					names[i] = item.fields[i].name;
				}
				// The field names go in the order of item.fields, which is the order of the
				// indexes used by deliver and key.
				item.subscription = new Subscription("MERGE", new String[] { item.name }, names);
				item.subscription.setDataAdapter(item.adapter);
				item.subscription.setRequestedSnapshot("yes");
				item.subscription.addListener(new ItemSubscriptionListener(item));
				client.subscribe(item.subscription);
			}
		}
	}

	private <L extends IInterface> void removeListener(Item<L> item, L listener) {
		if (listener == null) {
			return;
		}
		synchronized (lock) {
			for (int i = item.listeners.size() - 1; i >= 0; i--) {
				// Listeners are matched by binder rather than by object, so the same listener
				// passed in again through another proxy is still found. Walking backwards keeps
				// remove(i) from skipping an element and drops every copy.
				if (item.listeners.get(i).asBinder() == listener.asBinder()) {
					item.listeners.remove(i);
				}
			}
			// The last removal unsubscribes and clears the subscription, so a later addListener
			// opens a new one; the Item and its values stay in the map.
			if (item.listeners.isEmpty() && (item.subscription != null)) {
				client.unsubscribe(item.subscription);
				item.subscription = null;
			}
		}
	}

	/**
	 * Hands the value to the listener on the main thread, unless the listener has been removed
	 * by then.
	 */
	private <L extends IInterface> void post(final Item<L> item, final L listener, final int field, final Object value) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The check runs when the Runnable executes, not when it was posted, so a listener
				// removed in between gets nothing. The lock is released before deliver, so a slow
				// listener does not block other threads.
				synchronized (lock) {
					if (!item.listeners.contains(listener)) {
						return;
					}
				}
				try {
					item.deliver(listener, field, value);
				} catch (RemoteException | RuntimeException e) {
					AppConfig.log(LS_SERVICE_TAG, "unable to notify listener of " + item.key(field), e);
				}
			}
		});
	}

	/**
	 * A field of an item and the cacheable class that its JSON text holds.
	 */
	private static class Field {

		Field(String name, Class<? extends Cacheable> type, boolean array) {
			this.name = name;
			this.type = type;
			this.array = array;
		}

		@SuppressWarnings("unchecked")
		Object parse(String text) throws Exception {
			// forClass gives the reader for the field's type. Array fields expect a JSON array of
			// objects, each read by the same creator into an array from newArray, so deliver can
			// cast it to the concrete array type.
			CacheableCreator<Cacheable> creator = CacheableCreator.forClass(type);
			if (!array) {
				return creator.read(new JSONObject(text));
			}
			JSONArray jsonArray = new JSONArray(text);
			Cacheable[] result = creator.newArray(jsonArray.length());
			for (int i = 0; i < result.length; i++) {
				result[i] = creator.read(jsonArray.getJSONObject(i));
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		Object load(LightstreamerService service, String key) {
			// Array fields use the loadAll/saveAll pair and single fields the load/save pair, on
			// the same key; a null result leaves the field unset and unposted in addListener.
			return array ? CacheFiles.loadAll(service, key, (Class<Cacheable>)type) : CacheFiles.load(service, key, (Class<Cacheable>)type);
		}

		void save(LightstreamerService service, String key, Object value) {
			if (array) {
				CacheFiles.saveAll(service, key, (Cacheable[])value);
			} else {
				CacheFiles.save(service, key, (Cacheable)value);
			}
		}

		// DATA

		final String name;
		final Class<? extends Cacheable> type;
		final boolean array;

	}

	/**
	 * An adapter item: its fields, their last values and its listeners.
	 * @param <L> the listener type.
	 */
	private static abstract class Item<L extends IInterface> {

		Item(String adapter, String name, Field... fields) {
			this.adapter = adapter;
			this.name = name;
			this.fields = fields;
			this.values = new Object[fields.length];
		}

		/**
		 * Example: key(1) of the match item 123 is match/123/homePlayers; it names both the cache
		 * entry and the log messages.
		 */
		String key(int field) {
			return adapter + "/" + name + "/" + fields[field].name;
		}

		abstract void deliver(L listener, int field, Object value) throws RemoteException;

		// DATA

		final String adapter;
		final String name;
		final Field[] fields;
		/**
		 * values[i] holds the last parsed value for fields[i], a Cacheable or a Cacheable array,
		 * and is null until one arrives.
		 */
		final Object[] values; // guarded by lock
		final List<L> listeners = new ArrayList<>(); // guarded by lock
		Subscription subscription; // guarded by lock

	}

	/**
	 * Parses, keeps, saves and hands on the changed fields of an item.
	 */
	private class ItemSubscriptionListener implements SubscriptionListener {

		ItemSubscriptionListener(Item<?> item) {
			this.item = item;
		}

		@Override
		public void onItemUpdate(ItemUpdate update) {
			for (int i = 0; i < item.fields.length; i++) {
				String text = update.getValue(item.fields[i].name);
				// Unchanged fields and null values are skipped, so listeners only hear about
				// fields that actually changed.
				if (!update.isValueChanged(item.fields[i].name) || (text == null)) {
					continue;
				}
				Object value;
				try {
					value = item.fields[i].parse(text);
				} catch (Exception e) {
					AppConfig.log(LS_SERVICE_TAG, "unable to read " + item.key(i), e);
					continue;
				}
				// The cache write happens outside the lock; storing and posting follow under it.
				item.fields[i].save(LightstreamerService.this, item.key(i), value);
				deliverAll(item, i, value);
			}
		}

		private <L extends IInterface> void deliverAll(Item<L> item, int field, Object value) {
			synchronized (lock) {
				// Storing under the same lock that addListener holds means a new listener gets the
				// value either in its replay or in the posts here, never neither.
				item.values[field] = value;
				for (L listener : item.listeners) {
					post(item, listener, field, value);
				}
			}
		}

		@Override
		public void onSubscriptionError(int code, String message) {
			AppConfig.log(LS_SERVICE_TAG, "subscription error " + code + " for " + item.adapter + "/" + item.name + ": " + message);
		}

		@Override
		public void onClearSnapshot(String itemName, int itemPos) {}

		@Override
		public void onCommandSecondLevelItemLostUpdates(int lostUpdates, String key) {}

		@Override
		public void onCommandSecondLevelSubscriptionError(int code, String message, String key) {}

		@Override
		public void onEndOfSnapshot(String itemName, int itemPos) {}

		@Override
		public void onItemLostUpdates(String itemName, int itemPos, int lostUpdates) {}

		@Override
		public void onListenEnd() {}

		@Override
		public void onListenStart() {}

		@Override
		public void onSubscription() {}

		@Override
		public void onUnsubscription() {}

		@Override
		public void onRealMaxFrequency(String frequency) {}

		// DATA

		private final Item<?> item;

	}

	/**
	 * The binder handed to the clients.
	 */
	private class ServiceBinder extends LightstreamerServiceBinder.LightstreamerServiceStub {

		// data

		private Item<DataListener> data() {
			// The anonymous subclass binds field index 0 to onData. data() runs on every add and
			// remove, but only the first Item it builds is kept.
			return item(new Item<DataListener>("data", "data", new Field("data", Data.class, false)) {
				@Override
				void deliver(DataListener listener, int field, Object value) throws RemoteException {
					listener.onData((Data)value);
				}
			});
		}

		@Override
		public void addDataListener(DataListener listener) {
			addListener(data(), listener);
		}

		@Override
		public void removeDataListener(DataListener listener) {
			removeListener(data(), listener);
		}

		// fixtures

		private Item<FixturesListener> fixtures() {
			return item(new Item<FixturesListener>("fixtures", "fixtures", new Field("fixtures", FixturesEntry.class, true)) {
				@Override
				void deliver(FixturesListener listener, int field, Object value) throws RemoteException {
					listener.onFixtures((FixturesEntry[])value);
				}
			});
		}

		@Override
		public void addFixturesListener(FixturesListener listener) {
			addListener(fixtures(), listener);
		}

		@Override
		public void removeFixturesListener(FixturesListener listener) {
			removeListener(fixtures(), listener);
		}

		// match

		private Item<MatchListener> match(String matchId) {
			// The field order fixes the indexes used by deliver below: 0 match, 1 home players, 2
			// away players, 3 comments, 4 events.
			return item(new Item<MatchListener>("match", matchId, new Field("match", Match.class, false),
					new Field("homePlayers", MatchPlayer.class, true), new Field("awayPlayers", MatchPlayer.class, true),
					new Field("comments", MatchComment.class, true), new Field("events", MatchEvent.class, true)) {
				@Override
				void deliver(MatchListener listener, int field, Object value) throws RemoteException {
					switch (field) {
						case 0: listener.onMatchChanged((Match)value); break;
						case 1: listener.onHomePlayersChanged((MatchPlayer[])value); break;
						case 2: listener.onAwayPlayersChanged((MatchPlayer[])value); break;
						case 3: listener.onCommentsChanged((MatchComment[])value); break;
						default: listener.onEventsChanged((MatchEvent[])value); break;
					}
				}
			});
		}

		@Override
		public void addMatchListener(String matchId, MatchListener listener) {
			addListener(match(matchId), listener);
		}

		@Override
		public void removeMatchListener(String matchId, MatchListener listener) {
			removeListener(match(matchId), listener);
		}

		// matches

		private Item<MatchesListener> matches() {
			return item(new Item<MatchesListener>("matches", "matches", new Field("matches", Match.class, true)) {
				@Override
				void deliver(MatchesListener listener, int field, Object value) throws RemoteException {
					listener.onMatchesUpdated((Match[])value);
				}
			});
		}

		@Override
		public void addMatchesListener(MatchesListener listener) {
			addListener(matches(), listener);
		}

		@Override
		public void removeMatchesListener(MatchesListener listener) {
			removeListener(matches(), listener);
		}

		private Item<NewsListener> news() {
			return item(new Item<NewsListener>("news", "news", new Field("news", News.class, true)) {
				@Override
				void deliver(NewsListener listener, int field, Object value) throws RemoteException {
					listener.onNewsUpdated((News[])value);
				}
			});
		}

		@Override
		public void addNewsListener(NewsListener listener) {
			addListener(news(), listener);
		}

		@Override
		public void removeNewsListener(NewsListener listener) {
			removeListener(news(), listener);
		}

		// standings

		private Item<StandingsListener> standings(String key) {
			// The key picks the standings item, so each key is its own Item with one standings
			// field.
			return item(new Item<StandingsListener>("standings", key, new Field("standings", StandingsEntry.class, true)) {
				@Override
				void deliver(StandingsListener listener, int field, Object value) throws RemoteException {
					listener.onStandingsUpdated((StandingsEntry[])value);
				}
			});
		}

		@Override
		public void addStandingsListener(String key, StandingsListener listener) {
			addListener(standings(key), listener);
		}

		@Override
		public void removeStandingsListener(String key, StandingsListener listener) {
			removeListener(standings(key), listener);
		}

		// playercards

		private Item<PlayerCardsListener> playerCards() {
			return item(new Item<PlayerCardsListener>("playercards", "playercards", new Field("playercards", PlayerCard.class, true)) {
				@Override
				void deliver(PlayerCardsListener listener, int field, Object value) throws RemoteException {
					listener.onPlayerCardsUpdated((PlayerCard[])value);
				}
			});
		}

		@Override
		public void addPlayerCardsListener(PlayerCardsListener listener) {
			addListener(playerCards(), listener);
		}

		@Override
		public void removePlayerCardsListener(PlayerCardsListener listener) {
			removeListener(playerCards(), listener);
		}

	}

	// DATA

	private static final String LS_SERVICE_TAG = "RMC.LSService";

	private final Object lock = new Object(); // guards the items, their values and listeners
	private final Map<String, Item<?>> items = new HashMap<>(); // by adapter/item
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ServiceBinder binder = new ServiceBinder();
	private LightstreamerClient client;

}
