/*
 * Static registry from row type id to RowType, filled with the built-in types when the class
 * loads; other types join through register.
 */
package com.ixneren.common.android.gallerygrid;

import java.util.HashMap;
import java.util.Map;

public class RowTypes {

  private static Map<Integer, RowType> types = new HashMap<>();

  static {
    types.put(0, new RowType(0, new HeaderRowFactory()));
    types.put(1, new RowType(1, new ItemsRowFactory()));
    types.put(2, new RowType(2, new RateRowFactory()));
    types.put(3, new RowType(3, new EmptyRowFactory()));
    types.put(4, new RowType(4, new GenericRowFactory()));
    types.put(5, new RowType(5, new PromotedAppViewHolderFactory()));
    types.put(6, new RowType(6, new DocumentCardFactory()));
    // Id 7 is not listed here; NativeAdRow registers it itself.
    types.put(8, new RowType(8, new PromoRowFactory()));
  }

  public static void register(int type, RowFactory factory){
    // Registering an id that already exists replaces its factory.
    types.put(type, new RowType(type, factory));
  }

  public static RowType get(int type){
    // Returns null for an id that was never registered, which leaves a row built with that id
    // without a type.
    return types.get(type);
  }
}
