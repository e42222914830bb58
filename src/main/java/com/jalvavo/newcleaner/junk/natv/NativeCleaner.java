/*
 * Exposes static native declarations alongside a few plain Java static helpers: a status query
 * delegated to NativeStatusUtil, UTF-8 decoding, debug logging, and path-allow and ignore checks.
 * The Java helpers keep no state apart from the storage root captured at class load, and init and
 * reportStatus have empty bodies.
 */
package com.jalvavo.newcleaner.junk.natv;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.junk.engine.CancelChecker;
import com.jalvavo.newcleaner.junk.engine.ScanWatcher;
import com.jalvavo.newcleaner.junk.engine.bean.ScanRootItem;
import com.jalvavo.newcleaner.junk.engine.util.NativeStatusUtil;
import com.jalvavo.newcleaner.junk.engine.util.PathFilter;
import com.jalvavo.newcleaner.junk.engine.util.PathScanCallback;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NativeCleaner {

	/**
	 * Resolved once during class initialization from the external storage directory, so a later
	 * change of that location is not picked up by this field.
	 */
	private static String storageRoot = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Has an empty body; its only effect is that a first call triggers class initialization, which
	 * computes storageRoot.
	 */
	public static void init() {
	}

	/**
	 * Does nothing with its arguments; both are discarded.
	 */
	public static void reportStatus(String key, String value) {
	}

	/**
	 * Returns the value from NativeStatusUtil on every call without caching it here.
	 */
	public static int queryNativeStatus() {
		return NativeStatusUtil.getStatus();
	}

	public static native boolean a(String basePath, int recursive, CancelChecker cancelChecker, List<String> filters, List<String> ignores);

	public static native void b(String startPath, CancelChecker cancelChecker, long[] buff, FileScanListener listener, FileTypeGetter fileTypeGetter, boolean scanCache, List<String> traceBack);

	public static native void b(int[] types, List<String> paths);

	public static native void c(int[] types, List<String> cachePatterns, int globalSwitch, int selfSwitch, List<String> globalPatterns, List<String> selfPatterns, List<String> blackPatterns, List<String> sysPatterns, FileScanListener cloudFeedback, boolean knowOtherUninstalled, String cloudFeedbackKey, CleanFilter filter, List<String> systemPackages, boolean recursiveScan, boolean recursiveDelete);

	/**
	 * Decodes the given bytes as UTF-8; returns null if decoding is not supported.
	 */
	public static String decodeUtf8(byte[] utf8bytes) {
		String r = null;
		try {
			// Every Java platform must support UTF-8, so the catch branch is not expected to run;
			// a null array still throws NullPointerException from the String constructor.
			r = new String(utf8bytes, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return r;
	}

	public static void logEvent(String key, String value) {
		Logger.debug(key, value);
	}

	public static boolean isAllowedPath(String pathname) {
		// A disabled filter yields false for every path, so with the filter off nothing is
		// reported as allowed; only an enabled filter consults isAllowed.
		if (PathFilter.getInstance().isEnabled()) {
			return PathFilter.getInstance().isAllowed(pathname);
		} else {
			return false;
		}
	}

	public static native void b(String basePath, CancelChecker cancelChecker, int fixedDepth, int mosaicDepth, int scanCacheFlag, List<String> ignores, List<ScanRootItem> sink, int rootArgsIndex, ScanWatcher watcher);

	public static native boolean c(List<String> patterns, int flag, boolean pkgSegmented, boolean targetSegmented, int depthLimit, CancelChecker cancelChecker, long[] buff, long[] counters, List<String> names, List<String> filePaths, FileTypeGetter fileTypeGetter, boolean scanCache);

	public static native void b(long handle);

	public static native boolean a(String p);

	public static native void a(String basePath, int baseRightFlag, CancelChecker cancelChecker, long[] buff, List<String> paths);

	public static native void b(String basePath, int baseRightFlag, CancelChecker cancelChecker, long[] buff, List<String> paths, FileScanListener listener, FileTypeGetter fileTypeGetter, boolean checkIgnore, int listenLevelLimit, long taskId, ScanListener scanListener);

	public static native void b(String basePath, int baseRightFlag, CancelChecker cancelChecker, long[] buff, List<String> paths, FileScanListener listener, boolean checkIgnore, List<String> filters);

	public static native boolean b(String pkg, int i);


	/**
	 * Callback type taking a path with its directory and file counts as longs.
	 */
	public interface ScanListener {
		void onScanResult(String path, long dirCount, long fileCount);
	}

	public static native void b(String path, int scanFlag, CancelChecker cancelChecker, long[] buff, List<String> filters, FileScanListener listener);

	public static native long b(String path);

	public static String getEmptyString() {
		return "";
	}

	public static boolean isIgnored(String key) {
		// Returns false for every key, so nothing is ever treated as ignored through this method.
		return false;
	}

	public static native PathScanResult a(String path, PathScanCallback scanListener);

}
