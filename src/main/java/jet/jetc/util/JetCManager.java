/*
 * Two access-ordered maps sit behind one class-wide lock, shared by the static and the instance
 * methods. get returns cached bytes only while the file's last-modified time still matches, and
 * put stores the bytes and then trims the map to its size. The instance methods change a size or
 * switch a kind off, which takes effect at once. A file's kind depends only on its path. An
 * out-of-date entry is skipped, not removed, until a put replaces it, trimming drops it, or remove
 * is called.
 */
package jet.jetc.util;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The cache of the files that jet.jetc.ReportLoader read: catalogs (.cat files) and reports
 * (the other files), each kept as {Long lastModified, byte[] content} by absolute path. Each kind
 * can be switched off and holds at most its size of files, the least recently used going first.
 */
public class JetCManager
{
	/**
	 * The third argument true makes the maps access-ordered: get and put move an entry to the end,
	 * so iteration starts at the least recently used entry.
	 */
	private static final Map catalogs = new LinkedHashMap(16, 0.75f, true);
	private static final Map reports = new LinkedHashMap(16, 0.75f, true);
	private static int catSize = 20;
	private static int rptSize = 100;
	private static boolean catOn = true;
	private static boolean rptOn = true;

	private static boolean isCatalog(String path)
	{
		// Case does not matter: a file ending in .CAT is a catalog too.
		return path.toLowerCase().endsWith(".cat");
	}

	/** The cached content of the file, or null when it is not cached or has changed since. */
	public static synchronized byte[] get(File file)
	{
		// The key is the absolute path, so a relative File is first resolved against the current
		// directory.
		String key = file.getAbsolutePath();
		Object[] entry = (Object[]) (isCatalog(key) ? catalogs : reports).get(key);
		// A changed file time gives null but leaves the old entry in place; the next put for that
		// path replaces it.
		if (entry == null || ((Long) entry[0]).longValue() != file.lastModified())
			return null;
		return (byte[]) entry[1];
	}

	/** Keeps the content of the file, when its kind is cached. */
	public static synchronized void put(File file, long lastModified, byte[] content)
	{
		String key = file.getAbsolutePath();
		boolean cat = isCatalog(key);
		// With caching off for the file's kind, nothing is kept, so get keeps returning null for
		// that kind.
		if (!(cat ? catOn : rptOn))
			return;
		Map m = cat ? catalogs : reports;
		// Putting a path that is already cached replaces its entry and also moves it to the newest
		// end.
		m.put(key, new Object[] {Long.valueOf(lastModified), content});
		trim(m, cat ? catSize : rptSize);
	}

	public static synchronized void remove(File file)
	{
		String key = file.getAbsolutePath();
		(isCatalog(key) ? catalogs : reports).remove(key);
	}

	private static void trim(Map m, int size)
	{
		// Removes entries from the front (least recently used) until the map fits, and treats a
		// negative size as 0, which empties the map. Example: 101 reports with size 100 lose the
		// oldest one.
		for (Iterator i = m.keySet().iterator(); m.size() > Math.max(size, 0) && i.hasNext();)
		{
			i.next();
			i.remove();
		}
	}

	public Vector getCachedCatNames()
	{
		synchronized (JetCManager.class)
		{
			// The Vector is built from the key set, so later changes to the cache do not show in
			// it.
			return new Vector(catalogs.keySet());
		}
	}

	public Vector getCachedRptNames()
	{
		synchronized (JetCManager.class)
		{
			return new Vector(reports.keySet());
		}
	}

	public void setCatCacheSize(int size)
	{
		synchronized (JetCManager.class)
		{
			catSize = size;
			// Shrinking drops entries at once; growing only lets later puts keep more.
			trim(catalogs, size);
		}
	}

	public void setRptCacheSize(int size)
	{
		synchronized (JetCManager.class)
		{
			rptSize = size;
			trim(reports, size);
		}
	}

	/** Switches the caching of catalogs on or off; off forgets those cached. */
	public void cacheLoadedCatalogs(boolean on)
	{
		synchronized (JetCManager.class)
		{
			catOn = on;
			if (!on)
				catalogs.clear();
		}
	}

	/** Switches the caching of reports on or off; off forgets those cached. */
	public void cacheLoadedReports(boolean on)
	{
		synchronized (JetCManager.class)
		{
			rptOn = on;
			if (!on)
				reports.clear();
		}
	}
}
