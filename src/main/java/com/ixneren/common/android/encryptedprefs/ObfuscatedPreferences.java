package com.ixneren.common.android.encryptedprefs;

import android.content.SharedPreferences;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObfuscatedPreferences {
  private final SharedPreferences preferences;
  private final Obfuscator obfuscator;
  /**
   * Pending edits shared by all setters so several writes go out in one commit; null whenever
   * nothing is uncommitted.
   */
  private SharedPreferences.Editor editor;

  public ObfuscatedPreferences(SharedPreferences preferences,
      Obfuscator obfuscator) {
    this.preferences = preferences;
    this.obfuscator = obfuscator;
    this.editor = null;
  }

  public synchronized void setString(String key, String value) {
    if (editor == null) {
      editor = preferences.edit();
    }

    String obfuscatedValue = obfuscator.obfuscate(value);
    editor.putString(key, obfuscatedValue);
  }

  public synchronized String getString(String key, String defValue) {
    String savedValue = preferences.getString(key, null);
    String retValue = defValue;
    if (savedValue != null) {
      try {
        retValue = obfuscator.unobfuscate(savedValue);
      } catch (ValidationException e) {
    	Logger2.logWarn("PreferenceObfuscator", "Validation error while reading preference: " + key);
      }
    }

    return retValue;
  }
  
  /**
   * Boolean.valueOf gives true only for "true" in any case and false for anything else, so a
   * stored "yes" reads as false rather than the default.
   */
  public synchronized boolean getBoolean(String key, boolean defaultValue) {
      try {
    	  return Boolean.valueOf(getString(key, String.valueOf(defaultValue)));
      } catch (Throwable e) {
    	  Logger2.logError2("PreferenceObfuscator", "converstion error: " + defaultValue);
      }
      
      return defaultValue;
  }
  
  public synchronized void setBoolean(String key, boolean value) {
	  setString(key, String.valueOf(value));
  }
  
  /**
   * A stored value that is not a whole number, such as "12a", makes Integer.valueOf throw, and the
   * default is returned instead.
   */
  public synchronized int getInt(String key, int defaultValue) {
      try {
    	  return Integer.valueOf(getString(key, String.valueOf(defaultValue)));
      } catch (Throwable e) {
    	  Logger2.logError2("PreferenceObfuscator", "converstion error: " + defaultValue);
      }
      
      return defaultValue;
  }
  
  public synchronized void setInt(String key, int value) {
	  setString(key, String.valueOf(value));
  }
  
  public synchronized long getLong(String key, long defaultValue) {
      try {
    	  return Long.valueOf(getString(key, String.valueOf(defaultValue)));
      } catch (Throwable e) {
    	  Logger2.logError2("PreferenceObfuscator", "converstion error: " + defaultValue);
      }
      
      return defaultValue;
  }
  
  public synchronized void setLong(String key, long value) {
	  setString(key, String.valueOf(value));
  }

  /**
   * A missing key reads as "", which returns the default. Otherwise "a|b" becomes [a, b]; split
   * drops trailing empty pieces, so "a||" becomes [a]. Elements must not contain '|'.
   */
  public synchronized List<String> getStringList(String key, List<String> defaultValue) {
  	try {
	  	String longSet = getString(key, "");
	  	if (!longSet.isEmpty()) {
			String[] stringValues = longSet.split("\\|");
			defaultValue = new ArrayList<>(Arrays.asList(stringValues));
		}
  	} catch (Throwable t) {
  	}
	  return defaultValue;
  }

  /**
   * Same parsing as getStringList, but duplicate elements collapse into one in the HashSet.
   */
  public synchronized Set<String> getStringSet(String key, Set<String> defaultValue) {
  	try {
	  	String longSet = getString(key, "");
	  	if (!longSet.isEmpty()) {
			String[] stringValues = longSet.split("\\|");
			defaultValue = new HashSet<>(Arrays.asList(stringValues));
		}
  	} catch (Throwable t) {
  	}
  	return defaultValue;
  }

  /**
   * If any element fails Long.valueOf, the whole default list is returned, not a partial list.
   */
  public synchronized List<Long> getLongList(String key, List<Long> defaultValue) {
  	try {
	  	String savedValue = getString(key, "");
	  	if (!savedValue.isEmpty()) {
	  		String[] stringValues = savedValue.split("\\|");
	  		List<Long> longList = new ArrayList<>(stringValues.length);
  			for (String s : stringValues) {
	  			longList.add(Long.valueOf(s));
	  		}

	  		return longList;
	  	}
  	} catch (Throwable t) {
  	}
  	return defaultValue;
  }

  /**
   * "a:1|b:2" gives {a=1, b=2}. A missing key reads as "", which splits into one empty piece with
   * no second half, so the index error is caught and the default is returned; retMap is only
   * adopted after every entry parses.
   */
  public synchronized Map<String, Long> getLongMap(String key, Map<String, Long> defaultValue) {
  	try {
	  	Map<String, Long> retMap = new HashMap<>();
	  	String mapString = getString(key, "");
	  	String[] values = mapString.split("\\|");
	  	for (String value : values) {
    		String[] kv = value.split("\\:");
		    retMap.put(kv[0], Long.valueOf(kv[1]));
  		}
	  	defaultValue = retMap;
  	} catch (Throwable t) {
  	}

  	return defaultValue;
  }

  /**
   * Appends '|' after each element and then deletes the last character; an empty set is stored as
   * "", which the getters read back as the default. A null set throws.
   */
  public synchronized void setStringSet(String key, Set<String> savedValue) {
	  StringBuilder sb = new StringBuilder();
	  if (!savedValue.isEmpty()) {
		  for (String s : savedValue) {
			  sb.append(s);
			  sb.append("|");
		  }
		  sb.delete(sb.length() - 1, sb.length());
	  }
	  setString(key, sb.toString());
  }

  public synchronized void setStringList(String key, List<String> savedValue) {
	  StringBuilder sb = new StringBuilder();
	  if (!savedValue.isEmpty()) {
		  for (String s : savedValue) {
			  sb.append(s);
			  sb.append("|");
		  }
		  sb.delete(sb.length() - 1, sb.length());
	  }
	  setString(key, sb.toString());
  }

  public synchronized void setLongList(String key, List<Long> savedValue) {
	  StringBuilder sb = new StringBuilder();
	  if (!savedValue.isEmpty()) {
		  for (Long l : savedValue) {
			  sb.append(l);
			  sb.append("|");
		  }
		  sb.delete(sb.length() - 1, sb.length());
	  }
	  setString(key, sb.toString());
  }

  /**
   * A null map value is written as "null", which Long.valueOf cannot parse, so getLongMap would
   * then return its whole default. Keys must not contain ':' or '|'.
   */
  public synchronized void setLongMap(String key, Map<String, Long> savedValue) {
	  StringBuilder sb = new StringBuilder();
	  if (!savedValue.isEmpty()) {
		  for (String k : savedValue.keySet()) {
		  	  String v = String.valueOf(savedValue.get(k));
			  sb.append(k);
			  sb.append(":");
			  sb.append(v);
			  sb.append("|");
		  }
		  sb.delete(sb.length() - 1, sb.length());
	  }
	  setString(key, sb.toString());
  }
  
  /**
   * Must be called after setXXX methods!
   */
  public synchronized void commit() {
    // commit writes synchronously and returns false on failure. The editor is cleared either way,
    // so edits from a failed write are not retried.
    if (editor != null) {
	    if (!editor.commit()) {
	    	Logger.getSink().logError(new IllegalStateException("Writing of shared preferences failed"));
	    }
	    editor = null;
    }
  }
}
