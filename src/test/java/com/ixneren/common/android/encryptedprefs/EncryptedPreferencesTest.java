package com.ixneren.common.android.encryptedprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferencesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void valuesOfEveryKindReadBackAndAreNotStoredInPlain() {
    ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(context, "packs");
    Map<String, Long> times = new HashMap<>();
    times.put("a", 5L);
    times.put("b", 7L);
    prefs.setString("s", "hello");
    prefs.setBoolean("unlocked", true);
    prefs.setInt("i", -3);
    // 1L << 40 needs more than 32 bits, so it shows longs are not truncated.
    prefs.setLong("l", 1L << 40);
    prefs.setStringList("sl", Arrays.asList("x", "y"));
    prefs.setStringSet("ss", new HashSet<>(Arrays.asList("p", "q")));
    prefs.setLongList("ll", Arrays.asList(1L, 2L));
    prefs.setLongMap("lm", times);
    // Storing null leaves no raw entry under the key, so the read below falls back to the default.
    prefs.setString("gone", null);
    prefs.commit();

    ObfuscatedPreferences again = EncryptedPreferences.getPreferences(context, "packs");
    assertEquals("hello", again.getString("s", null));
    assertEquals(true, again.getBoolean("unlocked", false));
    assertEquals(-3, again.getInt("i", 0));
    assertEquals(1L << 40, again.getLong("l", 0));
    assertEquals(Arrays.asList("x", "y"), again.getStringList("sl", null));
    assertEquals(new HashSet<>(Arrays.asList("p", "q")), again.getStringSet("ss", null));
    assertEquals(Arrays.asList(1L, 2L), again.getLongList("ll", null));
    assertEquals(times, again.getLongMap("lm", null));
    assertEquals("d", again.getString("gone", "d"));

    SharedPreferences raw = context.getSharedPreferences("packs", Context.MODE_PRIVATE);
    // The raw entry for a stored true does not contain the plain text.
    assertFalse(raw.getString("unlocked", "").contains("true"));
    assertFalse(raw.contains("gone"));
  }

  @Test
  public void aTamperedValueReadsAsTheDefault() {
    SharedPreferences raw = context.getSharedPreferences("flags", Context.MODE_PRIVATE);
    byte[] otherSalt = new byte[20];
    otherSalt[0] = 1;
    String forged = new AesObfuscator(otherSalt, context.getPackageName(), null).obfuscate("true");
    raw.edit().putString("iv", forged).putString("ext1", "true").putString("n", "not base64 !").commit();

    ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(context, "flags");
    assertFalse(prefs.getBoolean("iv", false));
    assertFalse(prefs.getBoolean("ext1", false));
    // Each unreadable value gives the default rather than an exception.
    assertEquals(4, prefs.getInt("n", 4));
  }

  @Test
  public void anotherSaltPackageOrSecretFailsValidation() throws Exception {
    byte[] salt = "01234567890123456789".getBytes();
    byte[] otherSalt = "98765432109876543210".getBytes();
    AesObfuscator mine = new AesObfuscator(salt, "com.example.app", "secret");
    String stored = mine.obfuscate("42");
    assertEquals("42", mine.unobfuscate(stored));
    assertNull(mine.obfuscate(null));

    List<AesObfuscator> others = Arrays.asList(
        new AesObfuscator(otherSalt, "com.example.app", "secret"),
        new AesObfuscator(salt, "com.example.other", "secret"),
        new AesObfuscator(salt, "com.example.app", "other"));
    for (AesObfuscator other : others) {
      try {
        other.unobfuscate(stored);
        fail("read a value made with other settings");
      } catch (ValidationException expected) {
      }
    }
  }
}
