/*
 * Holds a cache key string plus either a timestamp or a path, and a mutable position. Equality and
 * hashing look at the key string alone, so two keys with the same string match whatever their
 * timestamp, path or position.
 */
package com.ixneren.common.android.imagecache;

public class CacheKey {
  private String key;
  private String path;
  private long timestamp;
  private int position;
  
  public CacheKey(long timestamp, String name) {
    this.timestamp = timestamp;
    this.key = name;
  }
  
  public CacheKey(String key, String path) {
    this.key = key;
    this.path = path;
  }
  
  public long getTimestamp() {
    return timestamp;
  }
  
  public String getKey() {
    return key;
  }
  
  public String getPath() {
    return path;
  }
  
  public int getPosition() {
    return position;
  }
  
  public void setPosition(int position) {
    this.position = position;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only key feeds the hash, which keeps it consistent with equals; a null key hashes to 31.
    result = prime * result + ((key == null) ? 0 : key.hashCode());
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof CacheKey))
      return false;
    CacheKey other = (CacheKey) obj;
    if (key == null) {
      if (other.key != null)
        return false;
    } else if (!key.equals(other.key))
      return false;
    return true;
  }
}
