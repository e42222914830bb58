/*
 * Gathers the leftover storage of one uninstalled package from a cloud path query, keeping
 * per-path stats and running totals. fetchRemainFromCloud clears the totals, queries
 * CloudQueryManager and passes the answer through loadFromQuery to parseCloudResult, which sends
 * each path result through filterItem. Results that pass its clean-type, category, related-id and
 * installed-package checks are measured by addRemainFile under the external storage root. Without
 * a usable alias, the parse also counts the app names seen and adopts the dominant one, and the
 * sum and list methods split pathInfos by the per-path cache flag.
 */
package com.jalvavo.newcleaner.junk.uninstall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import common.hash.convert.HashConverter;
import common.hash.digest.Digester;
import common.proto.CloudQuery;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.junk.cloud.local.AppNameCache;
import com.jalvavo.newcleaner.junk.cloud.local.InstalledIdCache;
import com.jalvavo.newcleaner.junk.cloud.query.CloudQueryManager;
import com.jalvavo.newcleaner.junk.engine.FilterConfig;
import com.jalvavo.newcleaner.junk.engine.util.FileSizeUtils;
import com.jalvavo.newcleaner.junk.utils.pkg.PackageNameUtils;
import com.jalvavo.newcleaner.junk.utils.system.SystemPackages;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 已卸载应用信息对象
 */
@SuppressWarnings("serial")
public class UninstallRemain implements Serializable {
	public static final String TAG = "a";
	/**
	 * Mutable and shared by all instances; while true, parseCloudResult prints every matched path
	 * to standard output.
	 */
	public static boolean DEBUG = true;
	/// ==================== fields ====================/
	/**
	 * 已卸载应用的包名
	 */
	public String packageName = "";
	/**
	 * 由包名计算出的标识值
	 */
	private long uid = 0L;
	/**
	 * 包名对应的APP名
	 */
	public String packageAlias = "";
	/**
	 * 标志别名是否为有效（若为无效别名，则为使用包名填充）
	 */
	public boolean aliased = false;
	/**
	 * UninstallRemain对应的残留路径列表
	 */
	public ArrayList<String> paths = new ArrayList<>();
	/**
	 * 如果需要URL的Size，此处会对应填入
	 */
	public Map<String, Long> pathSizes = new HashMap<>();
	/**
	 * 如果需要URL的Size，此处会对应填入
	 */
	public Map<String, SizeInfo> pathInfos = new HashMap<>();
	/**
	 * 标志已卸载应用是否残留残留
	 */
	public boolean hasRemain = true;
	/**
	 * 所有残留文件大小
	 */
	public long totalSize = 0;
	/**
	 * 所有命中残留目录的数量
	 */
	public long totalDirCount = 0;
	/**
	 * 所有残留文件的数量
	 */
	public long totalFileCount = 0;
	/**
	 * 如果包含Cache残留，设为true
	 */
	public boolean hasCacheRemain = false;
	/**
	 * 如果包含Data残留，设为true
	 */
	public boolean hasDataRemain = false;
	/// ==================== private fields ====================/
	transient Context context = null;
	/**
	 * When false, filterItem drops named results whose cleanType is 2; results without nameInfo
	 * are unaffected.
	 */
	private boolean externalAllowed = true;
	private String storageRoot = null;
	boolean active = true;
	boolean cancelled = false;

	// ==================== inner classes ====================//
	static class PackageTally {
		/**
		 * matches counts results with this name that filterItem accepted; count counts every path
		 * result carrying the name, matched or not.
		 */
		public int matches;
		public int count;
	}

	/**
	 * Per-path stats written by addRemainFile; the setters return this for chaining, and external
	 * receives addRemainFile's isCache argument, which the sum and list methods compare against.
	 */
	public class SizeInfo implements Serializable {
		public long size;
		public long dirCount;
		public long fileCount;
		public boolean external;

		public SizeInfo setSize(long size) {
			this.size = size;
			return this;
		}

		public SizeInfo setDirCount(long dirCount) {
			this.dirCount = dirCount;
			return this;
		}

		public SizeInfo setFileCount(long fileCount) {
			this.fileCount = fileCount;
			return this;
		}

		public SizeInfo setExternal(boolean external) {
			this.external = external;
			return this;
		}
	}


	// ==================== public methods ====================//

	public UninstallRemain(String packageName, Context context) {
		this.packageName = packageName;
		// uid is a hash of the normalized package name; hasActiveUid skips it when checking
		// related ids.
		this.uid = HashConverter.toLong(
			Digester.digest(PackageNameUtils.normalize(packageName)));

		this.context = context;

		String alias = AppNameCache.getInstance().getAppName(packageName);
		this.packageAlias = alias;
		// aliased becomes true only for a non-empty cached name different from the package name;
		// otherwise the cloud tally may replace the alias.
		if (!TextUtils.isEmpty(alias) && !alias.equals(packageName))
			this.aliased = true;

		storageRoot = Environment.getExternalStorageDirectory().toString();
	}

	public UninstallRemain setExternalAllowed(boolean allowed) {
		externalAllowed = allowed;
		return this;
	}

	/**
	 * pathInfos and the hasRemain, hasCacheRemain and hasDataRemain flags are not cleared here and
	 * carry over between loads.
	 */
	private void resetTotals() {
		this.totalSize = 0L;
		this.totalDirCount = 0L;
		this.totalFileCount = 0L;
		this.paths.clear();
		this.pathSizes.clear();
	}

	protected void parseCloudResult(CloudQuery.PkgQueryData query) {
		CloudQuery.PkgQueryResult info = query.result;
		if (info == null) return;

		// Only status 3 with at least one path result is processed; anything else leaves the
		// cleared totals at zero.
		if (info.pathResults != null && info.status == 3 && info.pathResults.size() > 0) {
			// 无有效别名时，按命中情况统计候选别名
			TreeMap<String, PackageTally> packageTally = null;
			if (!this.aliased) {
				packageTally = new TreeMap<>();
			}

			for (CloudQuery.PathQueryResult matchedMap : info.pathResults) {
				PackageTally tally = null;

				// Every result with a non-empty name adds to that name's count before the matched
				// check, so unmatched results still count as evidence.
				if (packageTally != null) {
					if (matchedMap.info != null
						&& matchedMap.info.detail != null
						&& matchedMap.info.detail.nameInfo != null
						&& !TextUtils.isEmpty(matchedMap.info.detail.nameInfo.name)) {
						String pkgName = matchedMap.info.detail.nameInfo.name;
						tally = packageTally.get(pkgName);
						if (tally == null) {
							tally = new PackageTally();
							packageTally.put(pkgName, tally);
						}
						tally.count++;
					}
				}

				// 未命中的路径直接跳过
				if (!matchedMap.matched) continue;

				if (DEBUG) {
					System.out.println(" -- " + matchedMap.path);
				}

				// filterItem runs first, so matched paths are recorded even without a tally;
				// matches grows only when a tally exists and the result was accepted.
				if (filterItem(matchedMap) && tally != null) tally.matches++;
			}

			if (packageTally != null) {
				String candidate = findDominantAlias(packageTally);

				if (!TextUtils.isEmpty(candidate)) {
					this.packageAlias = candidate;
				}

				if (TextUtils.isEmpty(this.packageAlias)) {
					this.packageAlias = this.packageName;
				}
			}
		}
	}

	/**
	 * Picks most matches, then higher count; on a full tie the earlier TreeMap key stays. Example:
	 * A{1 match, count 3} and B{2, 1} gives B; A{1,3} and B{1,3} gives A. An empty map returns
	 * null.
	 */
	private String findDominantAlias(TreeMap<String, PackageTally> evidence) {
		if (evidence == null) return null;

		Map.Entry<String, PackageTally> best = null;

		for (Map.Entry<String, PackageTally> entry : evidence.entrySet()) {
			if (best == null) {
				best = entry;
				continue;
			}

			PackageTally bestTally = best.getValue();
			PackageTally entryTally = entry.getValue();

			if (entryTally.matches > bestTally.matches
				|| (
				entryTally.matches == bestTally.matches
					&&
					entryTally.count > bestTally.count
			)
				) {
				best = entry;
			}
		}

		if (best != null) return best.getKey();

		return null;
	}

	public boolean loadFromQuery(CloudQuery.PkgQueryData query) {
		// A null query triggers a fresh fetch through refresh, which returns false on a null
		// answer instead of calling back here, so the two cannot loop.
		if (query == null) {
			return refresh();
		}

		resetTotals();

		parseCloudResult(query);

		return this.totalSize > 0 || this.totalDirCount > 0;
	}

	public boolean fetchRemainFromCloud() {
		resetTotals();

		CloudQuery.PkgQueryData query
			= CloudQueryManager.getInstance().getPackageQuery().queryPackage(this.packageName, false, 7000L);

		Logger.debug(TAG, "getUninstallRemainInfoFromCloud db pkgQueryData = " + query);

		// A null answer makes the method return false with the totals already cleared.
		if (query == null) return false;

		boolean result = loadFromQuery(query);

		Logger.debug(TAG, "getUninstallRemainInfoFromCloud dalive cache pkgQueryData = " + query);

		return result;
	}

	public boolean refresh() {
		return fetchRemainFromCloud();
	}

	/**
	 * 添加残留文件
	 */
	private void addRemainFile(String relativePath, boolean isCache) {
		if (TextUtils.isEmpty(relativePath)
			|| relativePath.equals(File.separator)) {
			return;
		}

		File file = new File(storageRoot + File.separator + relativePath);

		if (!file.exists()) return;

		if (cancelled) return;

		// Filled by FileSizeUtils and read as size, directory count and file count at indices 0, 1
		// and 2.
		long[] statInfo = new long[3];
		FileSizeUtils.getSizeInfo(file.getAbsolutePath(), statInfo, null);
		// The same path reported twice is appended to paths and added to the totals twice, while
		// the maps keep one entry for it.
		paths.add(file.getAbsolutePath());
		totalSize += statInfo[0];
		totalDirCount += statInfo[1];
		totalFileCount += statInfo[2];
		pathSizes.put(file.getAbsolutePath(), statInfo[0]);
		pathInfos.put(file.getAbsolutePath(),
			new SizeInfo().setSize(statInfo[0]).setDirCount(statInfo[1]).setFileCount(statInfo[2]).setExternal(isCache));
	}

	/**
	 * 过滤命中项
	 */
	private boolean filterItem(CloudQuery.PathQueryResult r) {
		if (!r.matched) return false;

		hasRemain = true;

		if (r.info == null || r.info.detail == null) return false;
		boolean isCache = false;
		// The clean-type and external checks apply only to results with nameInfo; without it
		// isCache stays false and the result goes on as non-cache even when external paths are
		// disallowed.
		if (r.info.detail.nameInfo != null) {
			// 不处理其他类型
			if (r.info.detail.cleanType != 1
				&& r.info.detail.cleanType != 2)
				return false;

			isCache = r.info.detail.cleanType == 1;

			// 记录排查结果
			if (isCache)
				hasCacheRemain = true;
			else
				this.hasDataRemain = true;

			// 如果指定不许外置残留，则跳过外置残留
			if (!externalAllowed && !isCache)
				return false;
		}

		// Rejected when FilterConfig lists this category id under the cc_r key.
		int catIdx = r.info.detail.categoryId;
		// 判断当前聚类ID是否被过滤
		if (FilterConfig.getInstance().isFiltered("cc_r", String.valueOf(catIdx)))
			return false;

		// Rejected when any related id other than this object's uid belongs to an installed app,
		// or when the installed id cache is unavailable.
		if (hasActiveUid(this.uid, r.info.detail.relatedIds))
			return false;

		Collection<String> pkgs = r.info.detail.packageRegexes;

		if (pkgs != null
			&&
			pkgs.size() > 0) {
			// Rejected as soon as one non-empty pattern fully matches an installed package other
			// than this one.
			for (String pkgRegstr : pkgs) {
				// 如果已经安装了包，则跳过本结果
				if (!TextUtils.isEmpty(pkgRegstr) && matchesInstalledPackage(pkgRegstr, this.packageName))
					return false;
			}
		}

		// 加入这个路径
		addRemainFile(r.path, isCache);

		// True even if addRemainFile recorded nothing because the file was missing or cancelled
		// was set.
		return true;
	}

	/**
	 * A null list means no relation; an unavailable cache counts as a relation, so the result is
	 * rejected.
	 */
	public boolean hasActiveUid(long baseUid, Collection<Long> uids) {
		if (uids == null) return false;

		if (!InstalledIdCache.getInstance().isAvailable()) {
			// 缓存不可用时视为存在关联
			return true;
		}

		for (long qid : uids) {
			if (qid == this.uid) continue;

			if (InstalledIdCache.getInstance().contains(qid)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * An invalid regex yields false instead of throwing; matching is whole-name, so com\.a\..*
	 * matches com.a.b but not xcom.a.b, and exceptPackage is never compared.
	 */
	public boolean matchesInstalledPackage(String regStr, String exceptPackage) {
		if (TextUtils.isEmpty(regStr)) return false;

		Pattern pattern = null;
		try {
			pattern = Pattern.compile(regStr);
		} catch (Exception e) {
			return false;
		}

		for (PackageInfo pi : SystemPackages.getInstance().getInstalledPackages()) {
			if (pattern != null) {
				if (pi.packageName.equals(exceptPackage)) continue;

				Matcher m = pattern.matcher(pi.packageName);

				if (m != null) {
					if (m.matches()) return true;
				}
			}
		}

		return false;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("[残留]");
		sb.append("\n");
		sb.append(" - PKGNAME    : ");
		sb.append(this.packageName);
		sb.append("\n");
		sb.append(" - SIZE       : ");
		sb.append(this.totalSize);
		sb.append("\n");
		sb.append(" - FILE COUNT : ");
		sb.append(this.totalFileCount);
		sb.append("\n");

		for (String key : this.pathSizes.keySet()) {
			sb.append(" - ");
			sb.append(key + " = ");
			sb.append(this.pathSizes.get(key));
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Sums entries whose stored cache flag equals the argument; two cache paths of 3 and 5 files
	 * plus a data path give 8 for true. sumDirCount, sumSize and listPaths split pathInfos the
	 * same way.
	 */
	public long sumFileCount(boolean isCache) {
		long sum = 0;

		for (Map.Entry<String, SizeInfo> en : this.pathInfos.entrySet()) {
			if (isCache == en.getValue().external)
				sum += en.getValue().fileCount;
		}

		return sum;
	}

	public long sumDirCount(boolean isCache) {
		long sum = 0;

		for (Map.Entry<String, SizeInfo> en : this.pathInfos.entrySet()) {
			if (isCache == en.getValue().external)
				sum += en.getValue().dirCount;
		}

		return sum;
	}

	public long sumSize(boolean isCache) {
		long sum = 0;

		for (Map.Entry<String, SizeInfo> en : this.pathInfos.entrySet()) {
			if (isCache == en.getValue().external)
				sum += en.getValue().size;
		}

		return sum;
	}

	public ArrayList<String> listPaths(boolean isCache) {
		ArrayList<String> paths = new ArrayList<String>();

		for (Map.Entry<String, SizeInfo> en : this.pathInfos.entrySet()) {
			if (isCache == en.getValue().external)
				paths.add(en.getKey());
		}

		return paths;
	}

	/**
	 * Clears the shared installed id cache, which affects hasActiveUid for every instance.
	 */
	public static void clearCaches() {
		InstalledIdCache.getInstance().clear();
	}

}
