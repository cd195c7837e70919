/*
 * Immutable pairing of a row type id with the factory that builds holders for that type.
 */
package com.ixneren.common.android.gallerygrid;

public class RowType {
  private final int typeId;
  private final RowFactory factory;

  RowType(int typeId, RowFactory factory){
    this.typeId = typeId;
    this.factory = factory;
  }

  RowFactory getFactory() {
    return factory;
  }

  int getTypeId() {
    return typeId;
  }
}
