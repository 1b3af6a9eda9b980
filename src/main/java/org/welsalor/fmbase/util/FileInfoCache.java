/*
 * A process-wide cache, guarded by the class lock, of values keyed by a file's absolute path plus
 * a name; an entry lasts until it is read with a changed modification time.
 */
package org.welsalor.fmbase.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Values remembered per file and key; a value is dropped once the file's modification time
 * changes.
 */
public class FileInfoCache {
	private static class Entry {
		long time;
		Object value;
	}

	private static Map<String, Entry> sCache = new HashMap<String, Entry>();

	public static synchronized Object getFileInfo(File file, String key) {
		String k = file.getAbsolutePath() + "\n" + key;
		Entry e = sCache.get(k);
		if (e == null) {
			return null;
		}
		// A deleted file reads as time 0, so its entry is dropped as well, unless the value was
		// stored while the time was already 0.
		if (e.time != file.lastModified()) {
			sCache.remove(k);
			return null;
		}
		return e.value;
	}

	public static synchronized void addFileInfo(File file, String key, Object value) {
		Entry e = new Entry();
		e.time = file.lastModified();
		e.value = value;
		sCache.put(file.getAbsolutePath() + "\n" + key, e);
	}
}
