package com.cyleno.mediation;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parses mediation instructions (version v4), a JSON object:
 * <pre>
 * {"options": {"bannerRefreshRateSeconds": "60", "mediationAnalyticsSampling": "0.1"},
 *  "providers": [
 *    {"provider": "com.cyleno.providers.facebook.FacebookNativeAdProvider", "args": ["slot1-fan", "1234_5678"]},
 *    {"provider": "com.cyleno.providers.admob.AdmobBannerProvider", "args": ["slot1-admob", "ca-app-pub-1/2"]}]}
 * </pre>
 * Each provider names an adapter class and the arguments of its init(Object...); they are tried in
 * the order given. Options are optional.
 */
public class InstructionsParser {

  /** A body that doesn't match as a whole (e.g. an error page) is a bad file. */
  static final Pattern VALIDATION_PATTERN = Pattern.compile("\\s*\\{.*\"providers\"\\s*:\\s*\\[.*\\]\\s*\\}\\s*", Pattern.DOTALL);

  private Map<String, String> options = new HashMap<String, String>();

  private static class Instructions {
    Map<String, String> options;
    List<Entry> providers;
  }

  private static class Entry {
    String provider;
    List<String> args;
  }

  /**
   * @throws InstructionsValidationException (not a bad file) for JSON that doesn't parse, no
   *                                         provider, or a provider class that can't be made or
   *                                         refuses its arguments
   */
  public MediationInstructions parse(String body) throws InstructionsValidationException {
    Instructions instructions;
    try {
      instructions = new Gson().fromJson(body, Instructions.class);
    } catch (JsonParseException e) {
      throw new InstructionsValidationException("syntax error: " + e.getMessage(), false);
    }
    if (instructions == null) {
      throw new InstructionsValidationException("no provider in instructions", false);
    }
    if (instructions.options != null) {
      options = instructions.options;
    }
    if (instructions.providers == null || instructions.providers.isEmpty()) {
      throw new InstructionsValidationException("no provider in instructions", false);
    }
    List<Object> providers = new ArrayList<Object>();
    for (Entry entry : instructions.providers) {
      providers.add(createProvider(entry.provider, entry.args == null ? new Object[0] : entry.args.toArray()));
    }
    return new MediationInstructions(providers);
  }

  private static Object createProvider(String className, Object[] args) throws InstructionsValidationException {
    try {
      Object provider = Class.forName(String.valueOf(className)).getConstructor().newInstance();
      if (!(provider instanceof NativeAdProvider || provider instanceof BannerRefreshable || provider instanceof InterstitialProvider)) {
        throw new InstructionsValidationException("not an ad provider: " + className, false);
      }
      provider.getClass().getMethod("init", Object[].class).invoke(provider, (Object) args);
      return provider;
    } catch (InvocationTargetException e) {
      throw new InstructionsValidationException("can't init " + className + ": " + e.getCause(), false);
    } catch (ReflectiveOperationException e) {
      throw new InstructionsValidationException("can't make provider " + className + ": " + e, false);
    }
  }

  public Map<String, String> getOptions() {
    return options;
  }
}
