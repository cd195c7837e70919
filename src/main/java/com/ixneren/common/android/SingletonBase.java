package com.ixneren.common.android;

/**
 * A base implementation of the singleton pattern.
 * <p>
 * Subclasses are responsible for constructing the instance.
 */
public abstract class SingletonBase {
  protected static SingletonBase instance;
  
  /**
   * Returns null until a subclass assigns instance; the check only logs and does not throw.
   */
  public static SingletonBase getInstance() {
    Logger2.logIfEnabled(instance != null, 
        "Must initialize specific subclass before attempting to get the singleton");
    return instance;
  }
}
