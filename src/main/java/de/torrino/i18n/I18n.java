package de.torrino.i18n;

import de.torrino.annotation.NotNull;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the texts of the resource bundle {@code de.torrino.i18n.I18n} for the default locale.
 */
public final class I18n {
	/** Base name of the resource bundle. */
	private static final String BUNDLE_NAME = I18n.class.getName();

	private I18n() {
	}

	/**
	 * Get the text for a key.
	 *
	 * @param key text key
	 * @return text
	 * @throws MissingResourceException if there is no bundle or no text for the key
	 */
	@NotNull
	public static String getString(@NotNull String key) {
		return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
	}
}
