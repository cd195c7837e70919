package com.cyleno.mediation;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Parses mediation instructions, version v4: plain text, the line "v4", then one line per option
 * or provider, fields separated by single spaces:
 * <pre>
 * v4
 * option bannerRefreshRateSeconds 60
 * provider com.cyleno.providers.facebook.FacebookNativeAdProvider slot1-fan 1234_5678
 * provider com.cyleno.providers.admob.AdmobBannerProvider slot1-admob ca-app-pub-1/2
 * </pre>
 * "option name value" sets an option; "provider className args..." names an adapter class and the
 * arguments of its init(Object...). The providers are tried in the order given.
 */
public class InstructionsParser {

  /** A body that doesn't match as a whole is a bad file. */
  static final Pattern VALIDATION_PATTERN = Pattern.compile("v4(\\r?\\n(option|provider)( \\S+)+)+\\s*");

  private final Map<String, String> options = new HashMap<String, String>();

  /**
   * @throws InstructionsValidationException (not a bad file) for an option without exactly one
   *                                         value, a provider class that can't be made or refuses
   *                                         its arguments, or no provider at all
   */
  public MediationInstructions parse(String body) throws InstructionsValidationException {
    List<Object> providers = new ArrayList<Object>();
    String[] lines = body.trim().split("\\r?\\n");
    for (int i = 1; i < lines.length; i++) {
      String[] fields = lines[i].split(" ");
      if (fields[0].equals("option")) {
        if (fields.length != 3) {
          throw new InstructionsValidationException("option needs a name and one value: " + lines[i], false);
        }
        options.put(fields[1], fields[2]);
      } else {
        providers.add(createProvider(fields[1], Arrays.copyOfRange(fields, 2, fields.length)));
      }
    }
    if (providers.isEmpty()) {
      throw new InstructionsValidationException("no provider in instructions", false);
    }
    return new MediationInstructions(providers);
  }

  private static Object createProvider(String className, Object[] args) throws InstructionsValidationException {
    try {
      Object provider = Class.forName(className).getConstructor().newInstance();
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
