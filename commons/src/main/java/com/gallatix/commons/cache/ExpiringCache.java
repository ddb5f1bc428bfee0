package com.gallatix.commons.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe cache whose entries expire a time after they were put; expired entries are purged
 * periodically by a daemon timer.
 * 
 * @param <T>
 *            the type of value
 */
public class ExpiringCache<T> {

	private final Map<String, Entry<T>> entries = new ConcurrentHashMap<>();

	private final long ttl;

	/**
	 * Construct the {@link ExpiringCache}.
	 * 
	 * @param ttl
	 *            how long an entry lives, in ms
	 * @param flushPeriod
	 *            how often expired entries are purged, in ms
	 */
	public ExpiringCache(final long ttl, final long flushPeriod) {
		// The ttl is added to the put time: with a ttl of 60000, an entry put at 1000 expires
		// after 61000.
		this.ttl = ttl;
		// The timer is a daemon, so its thread never keeps the JVM running; each cache starts its
		// own. flushPeriod must be above zero, or schedule throws IllegalArgumentException.
		Timer timer = new Timer("ExpiringCache-flush", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				purge();
			}
		}, flushPeriod, flushPeriod);
	}

	/**
	 * @param key
	 *            the key
	 * @return the value, or null when absent or expired
	 */
	public T get(final String key) {
		Entry<T> entry = entries.get(key);
		// Expiry is checked here too, since purging only runs every flushPeriod. An entry is still
		// returned at exactly its expiry time.
		if (entry == null || entry.expiry < System.currentTimeMillis()) {
			return null;
		}
		return entry.value;
	}

	/**
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public void put(final String key, final T value) {
		// Putting a key again replaces the entry and restarts its lifetime. A null key is refused
		// by the map.
		entries.put(key, new Entry<>(value, System.currentTimeMillis() + ttl));
	}

	/**
	 * Removes every entry.
	 */
	public void clear() {
		entries.clear();
	}

	private void purge() {
		long now = System.currentTimeMillis();
		for (Iterator<Entry<T>> it = entries.values().iterator(); it.hasNext();) {
			if (it.next().expiry < now) {
				it.remove();
			}
		}
	}

	private static final class Entry<T> {
		private final T value;
		private final long expiry;

		private Entry(final T value, final long expiry) {
			this.value = value;
			this.expiry = expiry;
		}
	}
}
