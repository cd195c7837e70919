/*
 * Holds a HashMap in memory and reads or writes it whole to one file with Java serialization. load
 * replaces the map with the file's contents, accepting only classes that isStoredType allows, and
 * deletes the file on any failure. save overwrites the file with the current map. put and get
 * touch only memory, so changes reach disk only through save. The loaded flag is set only by a
 * successful load.
 */
package com.ixneren.facedetection;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.media.model.ImageAreaOfInterest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class PersistentMap<K, V> {
    private static final String TAG = PersistentMap.class.getSimpleName();

    private AtomicBoolean loaded = new AtomicBoolean(false);
    private String filePath;
	private Map<K, V> data;
	
	public PersistentMap(String path) {
	  Logger2.logInfo();
	  this.data = new HashMap<>();
	  this.filePath = path;
	}

	public boolean isLoaded() {
	  return this.loaded.get();
  }
	
	public synchronized boolean fileExists() {
		if (this.filePath != null) {
			return new File(this.filePath).exists();
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized boolean load() {
	  Logger2.logInfo();
	  // A missing file also lands in the catch below, so load returns false.
	  try (FileInputStream fis = new FileInputStream(this.filePath)) {
			ObjectInputStream ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Each class named in the stream must pass isStoredType; otherwise reading
					// stops with InvalidClassException and the catch deletes the file.
					if (!isStoredType(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in map file");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// Dynamic proxy classes are rejected every time.
					throw new InvalidClassException("Unexpected proxy class in map file");
				}
			};
			this.data = (HashMap<K, V>) ois.readObject();
			ois.close();
			fis.close();
			this.loaded.set(true);
			Logger2.logError(TAG, "Loaded: " + this.data.size());
			return true;
		} catch (Throwable e) {
			Logger.getSink().logError(e);
			Logger2.logError(TAG, "error deserializing hashmap. deleting file", e);
			FileUtils.deleteFile(this.filePath);
			return false;
		}
	}
	
	private static boolean isStoredType(String className) {
		String name = className;
		// Strips array markers and the L...; wrapper, e.g. [Ljava.lang.Integer; becomes
		// java.lang.Integer, which is accepted.
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		if (name.startsWith("L") && name.endsWith(";")) {
			name = name.substring(1, name.length() - 1);
		}
		if (name.length() == 1) {
			return true;
		}
		// The accepted packages cover the HashMap, Integer, Boolean and ArrayList types used here,
		// plus the package holding ImageAreaOfInterest.
		return name.startsWith("java.lang.")
				|| name.startsWith("java.util.")
				|| name.startsWith(ImageAreaOfInterest.class.getPackage().getName() + ".");
	}

	public synchronized void save() throws IOException {
	  Logger2.logInfo();
	  // Replaces the whole file on each call and leaves the loaded flag unchanged.
	  try (FileOutputStream fos = new FileOutputStream(this.filePath)) {
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(this.data);
		oos.close();
		fos.close();
	  }
		Logger2.logError(TAG, "Saved: " + this.data.size());
	}
	
	/**
	 * Returns the HashMap's live key-set view, not a copy; FaceDatabase reads only its size.
	 */
	public synchronized Set<K> keys() {
		return this.data.keySet();
	}
	
	public synchronized void put(K key, V value) {
		this.data.put(key, value);
	}
	
	public synchronized V get(K key) {
		return this.data.get(key);
	}
}
