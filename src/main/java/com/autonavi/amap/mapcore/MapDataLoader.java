/*
 * Keeps, for each numeric item type, a list of requested data items and a list of loaded items,
 * and hands items not yet seen to a background loader thread. setItems replaces the requested list
 * for a type and, except for type 5, passes it to loadItems. loadItems skips keys already recorded
 * in the disk cache, feeds type-4 resource bytes found in the local index straight to the map
 * core, and queues the rest into one load task per call. onLoad with type 11 pushes the loaded
 * lists to the map core, and the has/contains queries read those same lists under the shared lock.
 */
package com.autonavi.amap.mapcore;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public abstract class MapDataLoader implements MapDataListener,MapDataSource {
	/**
	 * Requested items per type; getItems picks one by type number.
	 */
	private ArrayList<MapDataItem> itemsType0 = new ArrayList();
	private ArrayList<MapDataItem> itemsType1 = new ArrayList();
	private ArrayList<MapDataItem> itemsType7 = new ArrayList();
	private ArrayList<MapDataItem> itemsType8 = new ArrayList();
	private ArrayList<MapDataItem> itemsType9 = new ArrayList();
	private ArrayList<MapDataItem> itemsType10 = new ArrayList();
	private ArrayList<MapDataItem> itemsType4 = new ArrayList();
	private ArrayList<MapDataItem> itemsType3 = new ArrayList();
	/**
	 * Loaded lists per type, read by onLoad and the contains queries while holding the lock; type
	 * 5 has no loaded list of its own.
	 */
	private ArrayList<MapDataItem> loadedType0 = new ArrayList();
	private ArrayList<MapDataItem> loadedType1 = new ArrayList();
	private ArrayList<MapDataItem> loadedType7 = new ArrayList();
	private ArrayList<MapDataItem> loadedType8 = new ArrayList();
	private ArrayList<MapDataItem> loadedType4 = new ArrayList();
	private ArrayList<MapDataItem> loadedType3 = new ArrayList();
	private ArrayList<MapDataItem> itemsType5 = new ArrayList();
	private ArrayList<MapDataItem> loadedType10 = new ArrayList();
	/**
	 * Stays null until startLoader or restartLoader runs; loadItems hands its task to the thread
	 * only when this is set.
	 */
	LoaderThread loaderThread = null;
	/**
	 * Records the key of every item queued by loadItems, so later calls skip items that are
	 * already queued.
	 */
	DiskCache diskCache = null;
	ByteCache dataCache = null;
	/**
	 * Guards the loaded lists between onLoad and the contains queries.
	 */
	Object lock = new Object();

	@Override
	public void setItems(MapCore paramMapCore, int paramInt, String[] paramArrayOfString) {
		// A null or empty array leaves the current list for the type untouched.
		if ((paramArrayOfString != null) && (paramArrayOfString.length != 0)) {
			ArrayList localArrayList = getItems(paramInt);
			// A type number with no list, such as 2, 6 or 11, stores and loads nothing.
			if (localArrayList == null) {
				return;
			}
			// The new names replace the old list; they are not merged with it.
			localArrayList.clear();
			for (int i = 0; i < paramArrayOfString.length; i++) {
				MapDataItem localMapDataItem = new MapDataItem(paramArrayOfString[i], paramInt);
				localArrayList.add(localMapDataItem);
			}
			// Type 5 items are only stored; getLoadedItems returns this same list for type 5, so
			// they count as loaded at once.
			if (paramInt != 5) {
				loadItems(paramMapCore, localArrayList, paramInt);
			}
		}
	}

	@Override
	public void onMapCreated(MapCore paramMapCore) {
	}

	public ArrayList<MapDataItem> getItems(int paramInt) {
		// Supports types 0, 1, 3, 4, 5, 7, 8, 9 and 10; any other number yields null.
		return paramInt == 0 ? this.itemsType0 :
			   paramInt == 1 ? this.itemsType1 :
			   paramInt == 7 ? this.itemsType7 :
			   paramInt == 8 ? this.itemsType8 :
			   paramInt == 4 ? this.itemsType4  :
			   paramInt == 5 ? this.itemsType5  :
			   paramInt == 3 ? this.itemsType3 :
			   paramInt == 9 ? this.itemsType9 :
			   paramInt == 10 ? this.itemsType10 : null;
	}

	@Override
	public void onLoad(GL10 paramGL10, MapCore paramMapCore, int paramInt) {
		// Only type 11 triggers the push, in the order 8, 0, 7, 1, 4, 3, 10; types 5 and 9 are not
		// pushed. A throw in one update skips the ones after it.
		if (paramInt == 11)
			synchronized (this.lock) {
				try {
					paramMapCore.updateLoadedItems(this.loadedType8,8);
					paramMapCore.updateLoadedItems(this.loadedType0,0);
					paramMapCore.updateLoadedItems(this.loadedType7,7);
					paramMapCore.updateLoadedItems(this.loadedType1,1);
					paramMapCore.updateLoadedItems(this.loadedType4,4);
					paramMapCore.updateLoadedItems(this.loadedType3,3);
					paramMapCore.updateLoadedItems(this.loadedType10,10);
				} catch (Throwable localThrowable) {
					localThrowable.printStackTrace();
				}
			}
	}

	public ArrayList<MapDataItem> getLoadedItems(int paramInt) {
		// Type 9 has no loaded list here and returns null, the same as an unknown type.
		return paramInt == 0 ? this.loadedType0 :
			   paramInt == 1 ? this.loadedType1 :
			   paramInt == 7 ? this.loadedType7 :
			   paramInt == 8 ? this.loadedType8 :
			   paramInt == 4 ? this.loadedType4 :
			   paramInt == 5 ? this.itemsType5 :
			   paramInt == 10 ? this.loadedType10 :
			   paramInt == 3 ? this.loadedType3 : null;
	}

	/**
	 * True if the id of any given item is in the loaded list for the type; for example, ids a and
	 * b against loaded b give true at the second item. Empty input or a stopped loader give false,
	 * while an unknown type or an exception give true.
	 */
	public boolean hasAnyMatch(ArrayList<MapDataItem> paramArrayList, int paramInt) {
		boolean bool1;
		try {
			if (paramArrayList.size() == 0) {
				bool1 = false;
				return bool1;
			}
			if (!isRunning()) {
				bool1 = false;
				return bool1;
			}

			synchronized (this.lock) {
				ArrayList localArrayList2 = getLoadedItems(paramInt);
				if (localArrayList2 != null) {
					for (int i = 0; i < paramArrayList.size(); i++)
						if (containsIdIn(((MapDataItem)paramArrayList.get(i)).getId(), localArrayList2)) {
							return true;
						}
					return false;
				}
				return true;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return true;
	}

	/**
	 * Checks a single id. A type without a loaded list passes null to containsIdIn, which throws,
	 * and the catch turns this into true.
	 */
	public boolean containsName(int paramInt, String paramString) {
		try {
			if (isRunning())
				synchronized (this.lock) {
					if (containsIdIn(paramString, getLoadedItems(paramInt))) {
						return true;
					}
				}
		} catch (Exception localException) {
			return true;
		}

		return false;
	}

	/**
	 * Linear scan using equals; the list must not be null.
	 */
	private boolean containsIdIn(String paramString, ArrayList<MapDataItem> paramArrayList) {
		boolean bool = false;
		for (int i = 0; i < paramArrayList.size(); i++) {
			if (((MapDataItem)paramArrayList.get(i)).getId().equals(paramString)) {
				bool = true;
				break;
			}
		}
		return bool;
	}

	/**
	 * Same rules as hasAnyMatch, but compares item keys instead of ids.
	 */
	public boolean containsAnyKey(ArrayList<MapDataItem> paramArrayList, int paramInt) {
		try {
			if (paramArrayList.size() == 0) {
				return false;
			}

			if (!isRunning()) {
				return false;
			}

			synchronized (this.lock) {
				ArrayList localArrayList2 = getLoadedItems(paramInt);
				if (localArrayList2 != null) {
					for (int i = 0; i < paramArrayList.size(); i++)
						if (containsKeyIn(((MapDataItem)paramArrayList.get(i)).getKey(), localArrayList2)) {
							return true;
						}
					return false;
				}
				return true;
			}
		}
		catch (Exception localException) {
			localException.printStackTrace();
		}
		return true;
	}

	public boolean containsKey(int paramInt, String paramString, short paramShort) {
		try {
			if (isRunning())
				synchronized (this.lock) {
					ArrayList localArrayList = getLoadedItems(paramInt);
					// Builds the key as type-name-short; for example, type 4, road and 3 give
					// 4-road-3, which is compared with each item's getKey.
					String str = paramInt + "-" + paramString + "-" + paramShort;
					if (containsKeyIn(str, localArrayList)) {
						return true;
					}
				}
		}
		catch (Exception localException) {
			return true;
		}

		return false;
	}

	private boolean containsKeyIn(String paramString, ArrayList<MapDataItem> paramArrayList) {
		boolean bool = false;
		for (int i = 0; i < paramArrayList.size(); i++) {
			if (((MapDataItem)paramArrayList.get(i)).getKey().equals(paramString)) {
				bool = true;
				break;
			}
		}
		return bool;
	}

	/**
	 * Collects the items that still need loading, then wraps them in one task for the loader
	 * thread.
	 */
	protected void loadItems(MapCore paramMapCore, ArrayList<MapDataItem> paramArrayList, int paramInt) {
		ArrayList localArrayList = new ArrayList();
		for (int i = 0; i < paramArrayList.size(); i++) {
			MapDataItem localMapDataItem1 = (MapDataItem)paramArrayList.get(i);
			// An item whose key is already in the disk cache was queued before and is skipped.
			if ((this.diskCache == null) || (!this.diskCache.contains(localMapDataItem1.getKey()))) {
				// For type 4, the version comes from one index entry and the bytes from the other;
				// items with bytes are loaded directly with their tag and never queued.
				if (paramInt == 4) {
					ResourceIndex localResourceIndex = ResourceIndex.getInstance();
					ResourceEntry localResourceEntry1 = localResourceIndex.getEntry(localMapDataItem1.getId(), true);
					ResourceEntry localResourceEntry2 = localResourceIndex.getEntry(localMapDataItem1.getId(), false);
					if (localResourceEntry1 != null) {
						localMapDataItem1.version = localResourceEntry1.version;
					}
					if ((localResourceEntry2 == null) || (localResourceEntry2.data == null) || (localResourceEntry2.data.length <= 0))
					{
						localArrayList.add(localMapDataItem1);
					} else {
						paramMapCore.loadResource(localResourceEntry2.data,0,localResourceEntry2.data.length, paramInt, localResourceEntry2.tag);
					}
				}
				else
				{
					try {
						String localObject = localMapDataItem1.name;
						// Type 10 looks up name-suffix, so base with suffix 2 becomes base-2.
						if (paramInt == 10)
						{
							localObject = localMapDataItem1.name + "-" + localMapDataItem1.suffix;
						}
						CacheEntry localCacheEntry = CacheRegistry.getInstance().getEntry(localObject, paramInt);
						if ((localCacheEntry != null) && (localCacheEntry.content != null) && (localCacheEntry.content.length() > 0))
						{
						}
						// the item is queued whether or not a cached entry exists
						localArrayList.add(localMapDataItem1);
					} catch (Exception localException) {
					}
				}
			}
		}
		if (localArrayList.size() > 0) {
			LoadTask localObject = null;
			// Type 10 uses an extended task; other types use a standard one.
			if (paramInt == 10)
				localObject = new ExtendedLoadTask(paramMapCore, this, paramInt);
			else if (paramInt == 11)
				localObject = null;
			else {
				localObject = new StandardLoadTask(paramMapCore, this, paramInt);
			}
			for (int j = 0; j < localArrayList.size(); j++) {
				MapDataItem localMapDataItem2 = (MapDataItem)localArrayList.get(j);
				// The key is recorded before the item is queued, so a repeated setItems will not
				// queue it again.
				if (this.diskCache != null)
					this.diskCache.add(localMapDataItem2.getKey());
				((LoadTask)localObject).addItem(localMapDataItem2);
			}
			// With no thread the task is dropped, but its keys stay recorded in the disk cache.
			if (this.loaderThread != null)
				this.loaderThread.addTask((LoadTask)localObject);
		}
	}

	public void onLayoutChanged(MapCore paramMapCore) {
	}

	/**
	 * Clears the running flag; only a live thread is interrupted, released and dropped. The disk
	 * cache is kept.
	 */
	public synchronized void stopLoader() {
		try {
			if (this.loaderThread != null) {
				this.loaderThread.running = false;
				if (this.loaderThread.isAlive()) {
					this.loaderThread.interrupt();
					this.loaderThread.release();
					this.loaderThread = null;
				}
			}
		}
		catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	/**
	 * Creates and starts a new thread and a new disk cache instance, replacing whatever the fields
	 * held.
	 */
	public synchronized void startLoader(MapCore paramMapCore) {
		try {
			this.loaderThread = new LoaderThread();
			this.diskCache = new DiskCache();
			this.loaderThread.start();
		}
		catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	/**
	 * Stops the thread and clears the disk cache through stopLoaderThread; no new thread is
	 * started here.
	 */
	public void reloadLoader(MapCore paramMapCore) {
		try {
			stopLoaderThread(paramMapCore);
		}
		catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
	}

	@Override
	public byte[] readBytes(MapCore paramMapCore, int[] paramArrayOfInt, int paramInt1, int paramInt2) {
		// The byte cache is created on first use.
		if (this.dataCache == null) {
			this.dataCache = new ByteCache();
		}
		return this.dataCache.load(paramArrayOfInt);
	}

	@Override
	public void preloadBytes(MapCore paramMapCore, int[] paramArrayOfInt, int paramInt) {
		// Reads the first paramInt entries of the array, so the count must not exceed its length;
		// only entries found in the cache are passed to putBytes.
		if ((paramArrayOfInt != null) && (paramInt > 0))
			for (int i = 0; i < paramInt; i++) {
				int j = paramArrayOfInt[i];
				this.dataCache = new ByteCache();
				byte[] arrayOfByte = this.dataCache.loadEntry(j);
				if (arrayOfByte != null)
					paramMapCore.putBytes(j, arrayOfByte);
			}
	}

	/**
	 * Same as startLoader, but exceptions propagate.
	 */
	public synchronized void restartLoader(MapCore paramMapCore)
	{
		this.loaderThread = new LoaderThread();
		this.diskCache = new DiskCache();
		this.loaderThread.start();
	}

	public synchronized void stopLoaderThread(MapCore paramMapCore) {
		if (this.loaderThread != null) {
			this.loaderThread.running = false;
			if (this.loaderThread.isAlive()) {
				try {
					this.loaderThread.interrupt();
				} catch (Throwable localThrowable) {
				} finally {
					// Runs in finally, so the thread is released and dropped even if interrupt
					// throws.
					this.loaderThread.release();
					this.loaderThread = null;
				}
			}
		}
		// Cleared whether or not a thread existed, so items already queued can be queued again.
		if (this.diskCache != null)
			this.diskCache.clear();
	}
}
