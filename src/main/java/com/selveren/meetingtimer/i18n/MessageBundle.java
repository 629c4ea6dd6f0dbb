package com.selveren.meetingtimer.i18n;

import java.util.Hashtable;

public class MessageBundle {
	/**
	 * The bundle cache.
	 */
	private static final Hashtable CACHE = new Hashtable();

	/**
	 * The table of messages.
	 */
	protected Hashtable table = new Hashtable();

	/**
	 * The parent bundle, used when searching string messages that are not found
	 * in the primary bundle.
	 */
	private MessageBundle parent;

	/**
	 * Returns the object from the named bundle matching the specified
	 * <tt>key</tt>, searching parent bundles as well.
	 * 
	 * @param name
	 *            the class name of the bundle.
	 * @param key
	 *            the key used to lookup the object.
	 * @return The object corresponding to the specified key, or null if none
	 *         is found.
	 */
	public static Object getObject(String name, String key) {
		MessageBundle bundle;
		// The cache check and the load share one lock, so concurrent calls through getObject load
		// a name only once.
		synchronized (CACHE) {
			if ((bundle = (MessageBundle) CACHE.get(name)) == null) {
				bundle = loadBundle(name);
			}
		}
		return bundle.lookup(key);
	}

	public static String getString(String name, String key) {
		// A non-String value stored under the key would throw ClassCastException here.
		String s = (String) getObject(name, key);
		// A missing key becomes "(key)", for example "(cmd-exit)", so this method never returns
		// null.
		if (s == null) {
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			sb.append(key);
			sb.append(")");
			s = sb.toString();
		}
		return s;
	}

	public static String getStringNull(String name, String key) {
		return (String) getObject(name, key);
	}

	public static MessageBundle loadBundle(String name) {
		MessageBundle bundle = null;

		LocaleSettings settings = LocaleSettings.getCurrent();
		String language = settings.getLanguage();
		String country = settings.getCountry();

		try {
			// Every load failure is ignored. The chain grows from base to language to language
			// plus country, with each bundle's parent set to the previous one. For "de-DE" it
			// tries Resources, then Resources_de, then Resources_de_DE.
			bundle = (MessageBundle) Class.forName(name).newInstance();
		} catch (Exception e) {
		}

		if (language != null) {
			try {
				MessageBundle tmp = (MessageBundle) Class.forName(
						new StringBuffer().append(name).append('_').append(
								language).toString()).newInstance();
				tmp.parent = bundle;
				bundle = tmp;
			} catch (Exception e) {
			}

			if (country != null) {
				try {
					MessageBundle tmp = (MessageBundle) Class
							.forName(
									new StringBuffer().append(name).append('_')
											.append(language).append('_')
											.append(country).toString())
							.newInstance();
					tmp.parent = bundle;
					bundle = tmp;
				} catch (Exception e) {
				}
			}
		}

		// If no class loads, an empty bundle is cached, so later calls return null without trying
		// again.
		if (bundle == null) {
			bundle = new MessageBundle();
		}
		CACHE.put(name, bundle);

		return bundle;
	}

	protected MessageBundle() {
		super();
	}

	/**
	 * Checks the most specific table first, then walks up the parents.
	 */
	private Object lookup(String key) {
		Object o = null;

		if (table != null) {
			o = table.get(key);
		}

		if (o == null && parent != null) {
			o = parent.lookup(key);
		}

		return o;
	}
}
