/*
 * Builds strings of a given length by drawing each character uniformly from a CharacterSet,
 * NO_AMBIGIOUS unless another is given; all instances share one static Random.
 */
package com.cyleno.common.android;

import java.util.Random;

public class RandomStringGenerator
{
  private CharacterSet characterSet;
  
  private static Random random = new Random();

  public RandomStringGenerator()
  {
    characterSet = CharacterSet.NO_AMBIGIOUS;
  }
  
  public RandomStringGenerator(CharacterSet characterSet)
  {
    this.characterSet = characterSet;
  }
  
  public static String generate(CharacterSet characterSet, int length)
  {
    RandomStringGenerator generator = new RandomStringGenerator(characterSet);
    return generator.generate(length);
  }
  
  public String generate(int length)
  {
    StringBuilder builder = new StringBuilder(length);
    int range = characterSet.getCharacters().length();
    for (int i = 0; i < length; i++)
    {
      // nextInt(range) returns 0 to range - 1, so every index is valid; length 0 gives an empty
      // string.
      int index = random.nextInt(range);
      builder.append(characterSet.getCharacters().charAt(index));
    }
    
    return builder.toString();
  }
  
}
