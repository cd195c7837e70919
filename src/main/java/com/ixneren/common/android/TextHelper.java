package com.ixneren.common.android;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks text into lines and measures them.
 */
public class TextHelper {

  /**
   * Splits the text at spaces into lines of at most maxCharsPerLine characters; a longer word gets
   * a line of its own. Explicit line breaks are kept.
   */
  public static List<String> wrapText(String text, int maxCharsPerLine) {
    List<String> lines = new ArrayList<String>();
    for (String paragraph : text.split("\n")) {
      StringBuilder line = new StringBuilder();
      for (String word : paragraph.split(" ")) {
        if (line.length() > 0 && line.length() + 1 + word.length() > maxCharsPerLine) {
          lines.add(line.toString());
          line.setLength(0);
        }
        if (line.length() > 0) {
          line.append(' ');
        }
        line.append(word);
      }
      lines.add(line.toString());
    }
    return lines;
  }

  public static int measureWidth(String text, Paint paint) {
    return (int) Math.ceil(paint.measureText(text));
  }
}
