package com.ixneren.photosuite.games.quiz.model;

import com.ixneren.common.Proguard;

import java.util.HashMap;
import java.util.Locale;

/**
 * A text in several languages, keyed by language code, e.g. {"en": "Animals", "de": "Tiere"}.
 */
public class LocalizedString extends HashMap<String, String> implements Proguard.Keep {

	/**
	 * The text in the device's language, else the English one, else any.
	 */
	public String getCurrentLocaleString() {
		String text = get(Locale.getDefault().getLanguage());
		if (text == null) {
			text = get("en");
		}
		if (text == null && !isEmpty()) {
			text = values().iterator().next();
		}
		return text;
	}
}
