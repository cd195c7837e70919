/*
 * Holds a recording session as a list of entries, each an int index plus a list of IntRange
 * values, and carries it through a Parcel.
 */
package com.ixneren.talkingfriends;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixneren.common.IntRange;

import java.util.ArrayList;
import java.util.List;

public class RecordedSession implements Parcelable {
  private ArrayList<IndexedItems> entries = new ArrayList<IndexedItems>();

  void clear() {
    entries.clear();
  }

  void addEntry(int index, ArrayList<IntRange> micSampleOnFrames) {
    IndexedItems entry = new IndexedItems(index, micSampleOnFrames);
    entries.add(entry);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the count, then for each entry its index and its ranges joined into one string.
    // createFromParcel reads the same fields in this order, so both must change together.
    dest.writeInt(entries.size());
    for (IndexedItems entry : entries) {
      dest.writeInt(entry.index);
      dest.writeString(IntRange.joinRanges(entry.items).toString());
    }
  }

  public static final Parcelable.Creator<RecordedSession> CREATOR = new Parcelable.Creator<RecordedSession>() {

    @Override
    public RecordedSession createFromParcel(Parcel source) {
      int size = source.readInt();
      RecordedSession result = new RecordedSession();
      for (int i = 0; i < size; i++) {
        result.addEntry(source.readInt(), IntRange.parseRanges(source.readString()));
      }
      return result;
    }

    @Override
    public RecordedSession[] newArray(int size) {
      return new RecordedSession[size];
    }
  };

  public List<IndexedItems> getEntries() {
    // Returns the live list, so callers see later clear and addEntry calls.
    return entries;
  }
}
