/*
 * Scans the installed packages for junk through a JunkScanEngine, turns the groups the engine
 * reports into JunkItem objects, measures each item on external storage, and reports them through
 * the inherited eventCallback and an optional ScanCallback. Callers set packages, flags, options
 * and listeners before start, which runs the whole scan on the calling thread. startScan picks a
 * package mode from scanFlags and loads whitelist records. runScan submits one engine target per
 * package, and engine results reach processResults through ScanResultListener, which builds items
 * with shouldInclude and buildItem and sizes them in measureItems. completeScan waits for the
 * engine and finishScan reports the end and releases it.
 */
package com.jalvavo.newcleaner.junk.engine.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.junk.core.JunkEngineFactory;
import com.jalvavo.newcleaner.junk.data.prefs.SizePreferences;
import com.jalvavo.newcleaner.junk.db.whitelist.CacheRecordEntity;
import com.jalvavo.newcleaner.junk.db.whitelist.CacheWhiteListDao;
import com.jalvavo.newcleaner.junk.db.whitelist.RecordManager;
import com.jalvavo.newcleaner.junk.engine.CancelChecker;
import com.jalvavo.newcleaner.junk.engine.PathSelector;
import com.jalvavo.newcleaner.junk.engine.ScanSizeCollector;
import com.jalvavo.newcleaner.junk.engine.SizeProgressCallback;
import com.jalvavo.newcleaner.junk.engine.SpecialCacheHelper;
import com.jalvavo.newcleaner.junk.engine.bean.ApkJunk;
import com.jalvavo.newcleaner.junk.engine.bean.JunkInfo;
import com.jalvavo.newcleaner.junk.engine.bean.JunkItem;
import com.jalvavo.newcleaner.junk.engine.bean.ParcelablePathInfo;
import com.jalvavo.newcleaner.junk.engine.cache.CleanerConstants;
import com.jalvavo.newcleaner.junk.engine.util.FileCacheFinder;
import com.jalvavo.newcleaner.junk.engine.util.FileSizeUtils;
import com.jalvavo.newcleaner.junk.utils.PathUtils;
import com.jalvavo.newcleaner.junk.process.ScanController;
import com.jalvavo.newcleaner.junk.process.ScanEventListener;
import com.jalvavo.newcleaner.junk.process.ScanOptions;
import com.jalvavo.newcleaner.junk.process.ScanProgressListener;
import com.jalvavo.newcleaner.junk.process.ScanStatsCollector;
import com.jalvavo.newcleaner.junk.utils.ScanPathUtils;
import scanner.engine.JunkScanEngine;
import scanner.engine.callback.CancelCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CacheScanTask extends ScanProgressListener.BaseScanTask
{
   private static final String TAG = "h";

   /**
    * 300000 ms is five minutes, the same limit completeScan passes as a literal to waitForResult.
    */
   private static final int     SCAN_TIMEOUT_MS    = 300000;
   /**
    * Bits of scanFlags read by measureItems: sizes are measured only when both FLAG_FILE_CACHE and
    * FLAG_EMPTY_DIRS are set. FLAG_TEMP_FILES is also stored as each item's source type in
    * buildItem.
    */
   public static final  int     FLAG_FILE_CACHE    = 1;
   public static final  int     FLAG_TEMP_FILES    = 2;
   public static final  int     FLAG_EMPTY_DIRS    = 4;
   /**
    * Values for packageMode. startScan assigns 0, MODE_FULL, MODE_QUICK or MODE_DEEP, and
    * shouldInclude, buildItem and measureItems branch on them.
    */
   public static final int MODE_NONE  = 1;
   public static final int MODE_QUICK = 2;
   public static final int MODE_FULL  = 3;
   public static final int MODE_DEEP  = 4;
   public static final int FLAG_APK        = 0x5;
   public static final int FLAG_MEDIA      = 0x6;
   public static final int FLAG_LOGS       = 0x7;
   public static final int FLAG_THUMBNAILS = 0x8;
   /**
    * Of this group, measureItems reads FLAG_THUMBNAILS to drop whitelisted items and FLAG_RESIDUE
    * to skip the whitelist lookups.
    */
   public static final int FLAG_ADVERTS    = 0x10;
   public static final int FLAG_SYSTEM     = 0x20;
   public static final int FLAG_RESIDUE    = 0x40;
   public static final int FLAG_BROWSER    = 0x80;
   public static final int FLAG_OTHER      = 0x100;
   /**
    * Used to turn keepDays into an age: milliseconds for File.lastModified checks and seconds for
    * MediaStore date_modified values.
    */
   private static final long    ONE_DAY_MILLIS     = 24 * 60 * 60 * 1000L;
   private static final long    ONE_DAY_SECONDS    = 24 * 60 * 60L;
   /**
    * Static, so it applies to every instance. processResults reads it to allow special handling
    * and to accept entries that list several paths.
    */
   private static       boolean useSpecialHandler  = true;
   private              boolean started;
   private              boolean stopped;
   /**
    * Set by completeScan to whether waitForResult returned 0.
    */
   private              boolean scanAborted;
   private              JunkScanEngine                 scanEngine;
   /**
    * Recreated on each runScan and cancelled by completeScan, so engine results that arrive after
    * the wait are dropped.
    */
   private              ScanResultListener             scanCallback;
   /**
    * Receives one ApkJunk per APK entry and onScanFinished(true) when a scan ends, including the
    * case with nothing to scan.
    */
   private              ScanCallback                   resultListener;
   private              ScanProgressListener           progressListener = null;
   /**
    * Filtered copy built by setPackages. While it is null or empty, startScan reports completion
    * without touching the engine.
    */
   private List<PackageInfo>                packageList      = null;
   /**
    * Paths already reported with event 3 during this task's life. measureItems skips non-file
    * items whose path is listed, so a directory shared by several packages is reported once.
    */
   private List<String>                     scannedPaths     = new ArrayList<>();
   /**
    * The default of -1 has every bit set. startScan then keeps packageMode at 0, and measureItems
    * both measures sizes and drops whitelisted items.
    */
   private int                              scanFlags        = -1;
   private              ScanOptions                    scanOptions      = null;
   /**
    * Filled by runScan with one entry per package name. processResults skips any group whose
    * package is not found here.
    */
   private final        HashMap<String, PackageInfo>   packageInfoMap   = new HashMap<>();
   /**
    * Whitelist records keyed "package:path", the same form measureItems builds. The count lets
    * measureItems skip the lookup when no records were loaded.
    */
   private              int                            cachedRecordCount= 0;
   private              ArrayMap<String, CacheRecordEntity> cachedRecordMap = new ArrayMap<>();
   /**
    * When non-null, buildItem looks up a recommended item's package here and adds the realPath of
    * the first entry whose path equals the item's path. finishScan resets it to null.
    */
   private              Map<String, List<ParcelablePathInfo>> cachedPathMap    = null;
   private              SpecialCacheHelper             specialHelper     = new SpecialCacheHelper();
   /**
    * Synchronized wrapper around a linked list. runScan empties it, and processResults appends
    * each group's built items after they are measured.
    */
   private final List<JunkItem>  resultItems   = Collections.synchronizedList(new LinkedList<JunkItem>());
   private boolean                                         finished       = false;
   /**
    * Stays -1 until startScan sets it. It is copied onto each item as its scan mode and decides
    * item defaults and filtering.
    */
   private int                                             packageMode    = -1;
   /**
    * The engine is put into quick scan only when this is 1, so the default of 2 leaves quick scan
    * off. The value is also copied onto every item and ApkJunk.
    */
   private byte                                            scanLevel      = 2;
   private byte                                            mode = 0;
   private              PathSelector                       pathSelector   = new PathSelector();
   private Context appContext;
   /**
    * Shared by every measureItems call for directory walks and path scans.
    */
   FileCacheFinder fileFinder = new FileCacheFinder();

   /**
    * Empty hooks. start calls onScanStart before startScan and onScanEnd after it, and runScan
    * calls onPrepare once the engine is configured.
    */
   private void onScanStart()
   {
   }

   private void onScanEnd()
   {
   }

   private void onPrepare()
   {
   }

   public void setListener(ScanCallback listener)
   {
      this.resultListener = listener;
   }

   @Override
   public boolean start(ScanController controller)
   {
      this.appContext = MyApplication.Companion.getContext();
      this.onScanStart();
      boolean result = this.startScan(controller);
      this.onScanEnd();
      return result;
   }

   public void setMode(byte mode)
   {
      this.mode = mode;
   }

   public void enableSpecialHandling()
   {
      this.specialHelper.setEnabled(true);
   }

   @Override
   public String getTag()
   {
      return TAG;
   }

   /**
    * Builds a new list instead of keeping the caller's. Null entries and this app's own package
    * are dropped, and a null argument yields an empty list, which sends startScan down its
    * nothing-to-scan path.
    */
   public void setPackages(List<PackageInfo> packages)
   {
      String selfPackageName = MyApplication.Companion.getContext().getPackageName();
      List packageList = new ArrayList();
      if (packages != null)
      {
         Iterator iterator = packages.iterator();

         while (iterator.hasNext())
         {
            PackageInfo packageInfo = (PackageInfo)iterator.next();
            if (packageInfo != null && !packageInfo.packageName.equals(selfPackageName))
            {
               packageList.add(packageInfo);
            }
         }
      }
      this.packageList = packageList;
   }

   /**
    * Chooses packageMode by testing scanFlags bits in order. Bit 128 clear gives MODE_FULL.
    * Otherwise bit 16 clear gives MODE_QUICK with quick options. Otherwise bit 32 clear gives
    * MODE_DEEP with deep options. Otherwise the mode stays 0. For example, flags 0 give MODE_FULL,
    * flags 128 give MODE_QUICK, flags 144 (128+16) give MODE_DEEP, and -1 keeps 0.
    */
   private boolean startScan(ScanController controller)
   {
      Logger.info(TAG, "startScan");
      if (this.progressListener != null)
      {
         this.progressListener.attach(controller);
      }
      if (this.packageList != null && !this.packageList.isEmpty())
      {
         // Loaded before runScan so measureItems can match whitelisted package and path pairs.
         this.loadExistingRecords();
         this.packageMode = 0;
         if ((this.scanFlags & 128) == 0)
         {
            this.packageMode = MODE_FULL;
         }
         else if ((this.scanFlags & 16) == 0)
         {
            this.packageMode = MODE_QUICK;
            if (this.scanOptions != null)
            {
               this.scanOptions.applyQuickMode();
            }
         }
         else if ((this.scanFlags & 32) == 0)
         {
            this.packageMode = MODE_DEEP;
            if (this.scanOptions != null)
            {
               this.scanOptions.applyDeepMode();
            }
         }
         if (this.eventCallback != null)
         {
            // Event 5 carries the number of packages about to be scanned.
            this.eventCallback.onEvent(5, this.packageList.size(), 0, null);
         }
         this.runScan(controller);
         return true;
      }
      else
      {
         // With no packages, listeners still see the full end sequence: event 5 with a count of 0,
         // then event 1, and the ScanCallback gets onScanFinished(true).
         if (this.resultListener != null)
         {
            this.resultListener.onScanFinished(true);
         }
         if (this.eventCallback != null)
         {
            this.eventCallback.onEvent(5, 0, 0, null);
            this.eventCallback.onEvent(1, 0, 0, null);
         }
         return true;
      }
   }

   public void setFlags(int flags)
   {
      this.scanFlags = flags;
   }

   /**
    * Rebuilds the whitelist map from the DAO on every scan. Records with empty keys are skipped, a
    * repeated key keeps the last record read, and a null result from the DAO leaves both the map
    * and the count empty.
    */
   private void loadExistingRecords()
   {
      this.cachedRecordCount = 0;
      this.cachedRecordMap.clear();
      List<CacheRecordEntity> records = new CacheWhiteListDao().getAll();
      if (records != null)
      {
         Iterator iterator = records.iterator();

         while (iterator.hasNext())
         {
            CacheRecordEntity record = (CacheRecordEntity) iterator.next();
            if (!TextUtils.isEmpty(record.getKey()))
            {
               this.cachedRecordMap.put(record.getKey(), record);
            }
         }
         this.cachedRecordCount = this.cachedRecordMap.size();
      }
   }

   public void setOptions(ScanOptions options)
   {
      this.scanOptions = options;
   }

   /**
    * Configures the engine, submits one target per package, and then blocks in completeScan until
    * results are in. Only the external storage directory is given as a root path.
    */
   private boolean runScan(ScanController controller)
   {
      ArrayList rootPaths = new ArrayList();
      rootPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
      this.resultItems.clear();
      ScanStatsCollector statsCollector;
      int listenerId = -1;
      // A stats collector and a controller listener are only set up when the engine is created
      // here. With an existing engine, listenerId stays -1.
      if (this.scanEngine == null)
      {
         this.scanEngine = JunkEngineFactory.createEngine(false);
         statsCollector = new ScanStatsCollector();
         if (controller != null)
         {
            final ScanStatsCollector collector = statsCollector;
            // Relays the controller's pause, resume, stop, progress and reset events to the stats
            // collector.
            listenerId = controller.addEventListener(new ScanEventListener()
            {
               @Override
               public void onPause()
               {
                  collector.pause();
               }

               @Override
               public void onResume()
               {
                  collector.resume();
               }

               @Override
               public void onStop()
               {
                  collector.stop();
               }

               @Override
               public void onProgress(long value)
               {
                  collector.updateProgress(value);
               }

               @Override
               public void onReset()
               {
                  collector.reset();
               }
            });
         }
      }
      else
      {
         statsCollector = null;
      }
      // the callback follows the child controller, which reacts to the caller's events
      this.scanCallback = new ScanResultListener(controller);
      // Quick scan depends only on scanLevel, not on packageMode.
      this.scanEngine.setQuickScan(this.scanLevel == 1);
      if (this.scanOptions != null)
      {
         this.scanEngine.setEngineOptions(this.scanOptions.getEngineOptions());
      }
      String cachePath = ScanPathUtils.getCachePath();
      this.scanEngine.setCachePath(cachePath);
      String[] pathArray = new String[rootPaths.size()];
      pathArray = (String[])rootPaths.toArray(pathArray);
      scanEngine.setRootPaths(pathArray);
      onPrepare();
      // Every target shares the same packageMode. If a package name appears twice, both targets
      // are submitted, but packageInfoMap keeps the later PackageInfo.
      ArrayList<JunkScanEngine.ScanTarget> targets = new ArrayList<>(this.packageList.size());
      Iterator iterator = this.packageList.iterator();
      while (iterator.hasNext())
      {
         PackageInfo packageInfo = (PackageInfo)iterator.next();
         JunkScanEngine.ScanTarget target = new JunkScanEngine.ScanTarget();
         target.mode = this.packageMode;
         target.packageName = packageInfo.packageName;
         targets.add(target);
         this.packageInfoMap.put(target.packageName, packageInfo);
      }

      if (targets != null && targets.size() > 0)
      {
         // packageList is non-empty whenever runScan is reached, so targets has at least one entry
         // here. Results come back through scanCallback's onResult.
         this.scanEngine.scanPackages(targets, this.scanCallback, true, false);
      }
      // Waits for the engine before the controller listener is removed, so pause and stop events
      // still reach the collector during the scan.
      this.completeScan(controller, statsCollector, targets.size());
      if (controller != null)
      {
         controller.removeEventListener(listenerId);
      }
      return true;
   }

   /**
    * Waits up to 300000 ms for the engine. When a controller is given, the cancel check lets the
    * wait end early once the controller is cancelled. Afterwards the result listener is cancelled
    * so later engine callbacks are ignored, and finishScan runs either way.
    */
   private void completeScan(final ScanController controller, ScanStatsCollector statsCollector, int targetCount)
   {
      if (this.scanEngine != null)
      {
         this.scanAborted = this.scanEngine.waitForResult(300000L, true, controller == null ? null : new CancelCheck()
         {
            @Override
            public boolean shouldAbort()
            {
               return controller.isCancelled();
            }
         }) == 0;
         if (this.scanCallback != null)
         {
            this.scanCallback.cancel();
         }
      }
      this.finishScan(controller);
   }

   /**
    * Clears the whitelist map, tells the ScanCallback the scan is finished, and sends event 1. Its
    * first argument is 1 only when the controller's stop reason equals 2, and 0 otherwise,
    * including when there is no controller. It then releases the engine and drops cachedPathMap.
    */
   private void finishScan(ScanController controller)
   {
      this.cachedRecordMap.clear();
      if (this.resultListener != null)
      {
         this.resultListener.onScanFinished(true);
      }
      if (this.eventCallback != null)
      {
         int eventType = 1;
         boolean reasonMatched = false;
         if (controller != null)
         {
            int expectedReason = 2;
            int stopReason = controller.getStopReason();
            if (expectedReason == stopReason)
               reasonMatched = true;
         }
         this.eventCallback.onEvent(eventType, reasonMatched ? 1 : 0, 0, null);
      }
      this.scanEngine.release();
      this.cachedPathMap = null;
   }

   /**
    * Maps the engine group category to the item type passed to buildItem: 1 gives 6, 2 gives 4, 3
    * gives 5, and any other value gives -1.
    */
   private int typeForCategory(JunkScanEngine.ScanGroup group)
   {
      switch (group.category)
      {
         case 1:
            return 6;
         case 2:
            return 4;
         case 3:
            return 5;
         default:
            return -1;
      }
   }

   /**
    * Checks are tried in order. Mode 0 accepts everything. MODE_FULL accepts clean types 1 and 2.
    * Clean type 1 is accepted when flag bit 16 is set. In MODE_NONE or MODE_DEEP, a recommended
    * entry is accepted. Anything left passes only as clean type 2 with flag bit 32 or a keepDays
    * from 1 to 65534. For example, MODE_QUICK with cleanType 2, flags 0 and keepDays 30 is
    * accepted, but the same entry with keepDays 65535 is not.
    */
   private boolean shouldInclude(int mode, JunkScanEngine.ScanEntry2 entry, int flags)
   {
      if (mode == 0)
      {
         return true;
      }
      if (mode == MODE_FULL && (entry.cleanType == 1 || entry.cleanType == 2))
      {
         return true;
      }
      if (entry.cleanType == 1 && (flags & 16) != 0)
      {
         return true;
      }
      if (mode != MODE_NONE && mode != MODE_DEEP || !entry.recommended)
      {
         return entry.cleanType == 2 && ((flags & 32) != 0 || (entry.keepDays > 0 && entry.keepDays != 65535));
      }
      else
      {
         return true;
      }
   }

   /**
    * Copies one engine entry into an SDCACHE JunkItem. Items start checked in MODE_DEEP, MODE_NONE
    * or for clean type 1. Path types 3, 4, 7 and 8 make a File-category item that also carries
    * every path in entry.paths. When a path cannot be resolved, the raw engine path is kept.
    */
   private JunkItem buildItem(final JunkScanEngine.ScanEntry2 entry, PackageInfo info, String groupName, int type, int sortOrder, int category)
   {
      JunkItem item = new JunkItem(CleanerConstants.CacheType.SDCACHE);
      item.setRecommended(entry.recommended);
      item.setSortOrder(sortOrder);
      item.setPackageInfo(info);
      String pkg = "";
      if (entry.descInfo != null)
      {
         pkg = entry.descInfo.title;
      }
      item.setDisplayName(pkg);
      item.setChecked(packageMode == MODE_DEEP || packageMode == MODE_NONE || entry.cleanType == 1);
      item.setStatus(-1);

      boolean isFileType;
      if (3 != entry.pathType && 4 != entry.pathType && 7 != entry.pathType && 8 != entry.pathType)
      {
         isFileType = false;
      }
      else
      {
         isFileType = true;
      }

      if (isFileType)
      {
         item.setCategory(JunkInfo.JunkCategory.File);
      }
      String path;
      try
      {
         path = PathUtils.resolve(new File(entry.path)).getPath();
      }
      catch (Exception e)
      {
         path = entry.path;
      }
      item.setPath(path);
      item.setScanMode(packageMode);
      item.setScanLevel(scanLevel);
      item.setFileType(entry.fileType);
      item.setSourceType(CacheScanTask.FLAG_TEMP_FILES);
      String cleanTypeLabel;
      // The label is the clean type as text only outside MODE_DEEP and MODE_NONE and for clean
      // types other than 1. For example, cleanType 2 in MODE_QUICK gives "2", while cleanType 1
      // gives an empty label.
      if (packageMode != MODE_DEEP && packageMode != MODE_NONE && entry.cleanType != 1)
      {
         cleanTypeLabel = "" + entry.cleanType;
      }
      else
      {
         cleanTypeLabel = "";
      }
      item.setCleanTypeLabel(cleanTypeLabel);
      String summary = "";
      if (entry.descInfo != null)
      {
         summary = entry.descInfo.summary;
      }
      item.setSummary(summary);
      // ruleId is parsed as a decimal int. A non-numeric value throws NumberFormatException out of
      // buildItem, because only path resolution is wrapped in try and catch.
      item.setTypeInfo(type, Integer.parseInt(entry.ruleId));
      item.setCategoryCode((byte)category);
      item.setExtraType(entry.extraType);
      item.setGroupName(groupName);
      // Any adFlag other than 1 is stored as 0.
      item.setAdFlag(entry.adFlag != 1 ? 0 : 1);
      item.setContentType(entry.contentType);
      // Both current and default keepDays start from the entry. measureItems may later reset the
      // current value to 0, leaving the default intact.
      item.setKeepDays(entry.keepDays);
      item.setDefaultKeepDays(entry.keepDays);

      if (isFileType)
      {
         for (int index = 0; index < entry.paths.length; index++)
         {
            String p;
            try
            {
               p = PathUtils.resolve(new File(entry.paths[index])).getPath();
            }
            catch (Exception e)
            {
               p = entry.paths[index];
            }

            item.addPath(p);
         }
      }

      if (item.isRecommended() && this.cachedPathMap != null && !this.cachedPathMap.isEmpty())
      {
         List pathInfoList = cachedPathMap.get(item.getPackageName());
         if (pathInfoList != null && !pathInfoList.isEmpty())
         {
            String itemPath = item.getPath();
            Iterator iterator = pathInfoList.iterator();

            while (iterator.hasNext())
            {
               ParcelablePathInfo pathInfo = (ParcelablePathInfo)iterator.next();
               if (pathInfo != null && itemPath.equals(pathInfo.path))
               {
                  item.addPath(pathInfo.realPath);
                  break;
               }
            }
         }
      }
      return item;
   }

   private void notifyScanningPath(String str)
   {
      if (eventCallback != null)
      {
         // Event 2 carries the name of the package whose group is being processed.
         eventCallback.onEvent(2, 0, 0, str);
      }
   }

   private void notifyPackageDone()
   {
      if (eventCallback != null)
      {
         // Event 6 marks the end of one package's processing.
         eventCallback.onEvent(6, 0, 0, null);
      }
   }

   /**
    * For each item, decides whether only old files count, applies whitelist state, sets the
    * checked flag, measures sizes when the flags allow it, and reports items with content through
    * event 3, recording their path in scannedPaths. File-category items are always processed,
    * while directory items are skipped once their path has been reported.
    */
   private void measureItems(ArrayList<JunkItem> resultItemList, final ScanController controller)
   {
      RecordManager recordManager = RecordManager.getInstance();
      // sizeStats holds size in [0], folder count in [1] and file count in [2], as read back when
      // reporting. Both arrays are zeroed again for each item.
      long[] sizeStats = new long[3];
      final long[] oldMediaSumArray = new long[2];//[0] for size, [1] for file count
      if (resultItemList == null)
      {
         return;
      }

      for(JunkItem _item : resultItemList)
      {
         if (_item.getCategory() == JunkInfo.JunkCategory.File || !this.scannedPaths.contains(_item.getPath()))
         {
            boolean onlyOldFile;
            // Only MODE_DEEP with keepDays from 1 to 65534 restricts an item to old files. For
            // example, keepDays 30 counts only files untouched for more than 30 days. Every other
            // item gets keepDays 0.
            if (this.packageMode == MODE_DEEP && _item.getKeepDays() > 0 && _item.getKeepDays() != 0xFFFFL)
            {
               onlyOldFile = true;
            }
            else
            {
               onlyOldFile = false;
            }

            if (! onlyOldFile)
            {
               _item.setKeepDays(0);
            }
            final JunkItem item = _item;
            StringBuilder key = new StringBuilder();
            key.append(_item.getPackageName());
            key.append(":");
            key.append(_item.getPath());
            // A whitelisted item triggers event 4. With the FLAG_THUMBNAILS bit set it is skipped
            // entirely, neither measured nor reported. Without that bit it is marked ignored and
            // measured as usual.
            if (this.cachedRecordCount > 0 && this.cachedRecordMap.get(key.toString()) != null)
            {
               if (this.eventCallback != null)
               {
                  _item.getDisplayName();
                  this.eventCallback.onEvent(4, 0, 0, _item);
               }
               if ((this.scanFlags & FLAG_THUMBNAILS) != 0)
               {
                  continue;
               }
               _item.setIgnored(true);
            }
            // This default can be replaced by the whitelist lookups below, which do not consider
            // the ignored state.
            _item.setChecked(! _item.isIgnored());
            if (_item.isStandardCache())
            {
               _item.setScanMode(1);
            }
            else
            {
               _item.setScanMode(2);
               _item.setCacheType(CleanerConstants.CacheType.SDCACHE_ADV);
            }
            // Recommended items in MODE_DEEP or MODE_NONE are checked unless their rule is
            // whitelisted. Otherwise, when the FLAG_RESIDUE bit is clear, a non-zero rule id is
            // looked up by rule and a zero rule id by path, both with the item's standard-cache
            // state.
            if ((this.packageMode == MODE_DEEP || this.packageMode == MODE_NONE) && _item.isRecommended() && recordManager != null)
            {
               _item.setChecked(!recordManager.isRuleWhitelisted(_item.getRuleId(), false));
            }
            else if ((FLAG_RESIDUE & this.scanFlags) == 0 && recordManager != null)
            {
               if (_item.getRuleId() != 0)
               {
                  _item.setChecked(!recordManager.isRuleWhitelisted(_item.getRuleId(), _item.isStandardCache()));
               }
               else
               {
                  _item.setChecked(!recordManager.isPathWhitelisted(_item.getPath(), _item.isStandardCache()));
               }
            }
            sizeStats[0] = 0L;
            sizeStats[1] = 0L;
            sizeStats[2] = 0L;
            oldMediaSumArray[0] = 0L;
            oldMediaSumArray[1] = 0L;
            boolean isFile = _item.getCategory() == JunkInfo.JunkCategory.File;
            boolean measured = false;
            boolean scanResult = false;
            if ((this.scanFlags & FLAG_FILE_CACHE) != 0)
            {
               boolean scanTempFiles = (this.scanFlags & FLAG_TEMP_FILES) != 0;
               boolean scanEmptyDirs = (this.scanFlags & FLAG_EMPTY_DIRS) != 0;
               if (scanEmptyDirs)
               {
                  ScanSizeCollector sizeCollector = null;
                  long[] dirStats;
                  // A per-file collector is used for directory items unless flag bit 0x100 is set.
                  // It walks with no depth limit, and each file it reports with a positive size
                  // produces event 7.
                  if (!isFile && (0x100 & this.scanFlags) == 0)
                  {
                     dirStats = new long[3];
                     final boolean oldOnlyCopy = onlyOldFile;
                     final long[] oldMediaSumsCopy = oldMediaSumArray;
                     sizeCollector = new ScanSizeCollector()
                     {
                        @Override
                        public void onFileScanned(String filePath, long size, int fileCount, int dirCount, int depth)
                        {
                           super.onFileScanned(filePath, size, fileCount, dirCount, depth);
                           if (oldOnlyCopy)
                           {
                              File file = new File(filePath);
                              // keepDays is an int multiplied by a long, so the product is
                              // computed in long. For example, keepDays 30 is 2592000000 ms, so a
                              // file modified 40 days ago counts and is added to the item's paths.
                              if (System.currentTimeMillis() - file.lastModified() > item.getKeepDays() * ONE_DAY_MILLIS)
                              {
                                 oldMediaSumsCopy[0] += size;
                                 oldMediaSumsCopy[1] += 1L;
                                 item.addPath(filePath);
                              }

                           }
                           if (size > 0L && CacheScanTask.this.eventCallback != null)
                           {
                              CacheScanTask.this.eventCallback.onEvent(7, 0, 0, size);
                           }

                        }
                     };
                     sizeCollector.setMaxDepth(-1);
                  }
                  else
                  {
                     dirStats = null;
                  }

                  FileSizeUtils.ScanTimer scanTimer = new FileSizeUtils.ScanTimer(controller, 60000L, 32);
                  // Started before and stopped after the measuring calls, and bound to the
                  // controller, so cancellation can reach the walk.
                  scanTimer.start();
                  if (sizeCollector != null)
                  {
                     boolean[] resultFlags = new boolean[2];
                     this.fileFinder.scanDirectory(item.getPath(), sizeStats, scanTimer, sizeCollector, dirStats, null, resultFlags);
                  }
                  else
                  {
                     // Without a collector, file items measure their own path list and directory
                     // items measure their main path.
                     List subPaths = new ArrayList();
                     if (isFile)
                     {
                        subPaths.addAll(item.getPaths());
                        if (onlyOldFile)
                        {
                           // Emptied for old-only file items. This same list is then handed to
                           // measurePaths as its path-list argument.
                           item.getPaths().clear();
                        }
                     }
                     else
                     {
                        subPaths.add(item.getPath());
                     }
                     if (onlyOldFile && Build.VERSION.SDK_INT >= 11)
                     {
                        // a media folder with recent files is counted through MediaStore only
                        boolean scanOldFiles = true;
                        if (isFile)
                        {
                           scanOldFiles = true;
                        }
                        else if (FileCacheFinder.hasMediaFiles(scanTimer, item.getPath(), 10) && hasRecentMedia(item.getPath(), item.getKeepDays()))
                        {
                           // sumOldMedia adds into the zeroed oldMediaSumArray, so the totals are
                           // this folder's alone. scanResult stays false, which lets the reporting
                           // step accept a directory item on these MediaStore counts.
                           sumOldMedia(item.getPath(), item.getKeepDays(), oldMediaSumArray);
                           scanOldFiles = false;
                        }
                        if (scanOldFiles)
                        {
                           final boolean oldOnly = onlyOldFile;
                           FileSizeUtils.FileFilter filter = new FileSizeUtils.FileFilter()
                           {
                              @Override
                              public boolean accept(File file)
                              {
                                 // Returns true for files modified within the last keepDays days.
                                 // For example, with keepDays 7, a file changed 2 days ago is
                                 // accepted and one changed 9 days ago is not.
                                 return oldOnly && System.currentTimeMillis() - file.lastModified() < item.getKeepDays() * ONE_DAY_MILLIS;
                              }
                           };

                           SizeProgressCallback callback = null;
                           if (eventCallback != null)
                           {
                              callback = new SizeProgressCallback()
                              {
                                 @Override
                                 public void onProgress(int progress)
                                 {
                                    long delta = (long)progress;
                                    if (delta > 0L)
                                       CacheScanTask.this.eventCallback.onEvent(7, 0, 0, delta);
                                 }
                              };
                           }
                           scanResult = FileSizeUtils.measurePaths(subPaths, true, onlyOldFile, item.getKeepDays(), sizeStats, oldMediaSumArray, scanTimer, isFile ? item.getPaths() : null, callback, filter);
                        }
                        else
                        {
                           scanResult = false;
                        }
                     }
                     else
                     {
                        // Used when the item is not limited to old files, or when the SDK is below
                        // 11.
                        boolean[] resultFlags = new boolean[2];
                        FileCacheFinder finder = this.fileFinder;
                        JunkInfo.JunkCategory category = item.getCategory();
                        int keepDays = item.getKeepDays();
                        ArrayList filePaths;
                        if (isFile)
                        {
                            filePaths = item.getPaths();
                        }
                        else
                        {
                            filePaths = null;
                        }
                        SizeProgressCallback progressCallback;
                        if (eventCallback != null)
                        {
                            progressCallback = new SizeProgressCallback()
                            {
                                @Override
                                public void onProgress(int progress)
                                {
                                    long delta = (long)progress;
                                    if (delta > 0L)
                                    CacheScanTask.this.eventCallback.onEvent(7, 0, 0, delta);
                                }
                            };
                        }
                         else
                        {
                            progressCallback = null;
                        }
                        scanResult = finder.scanPaths(subPaths, category, true, onlyOldFile, keepDays, sizeStats, oldMediaSumArray, scanTimer, filePaths, progressCallback, dirStats, resultFlags);
                     }
                  }

                  long _timer = SystemClock.uptimeMillis();
                  scanTimer.stop();
                  if (this.eventCallback != null)
                  {
                     // Event 7 with a null payload follows each measurement.
                     this.eventCallback.onEvent(7, 0, 0, null);
                  }

                  // The collector's file, folder and empty-folder counts are used unless they are
                  // 0. In that case the matching dirStats slot ([0], [1] or [2]) filled by the
                  // directory scan is used instead.
                  if (sizeCollector != null)
                  {
                     item.setFileTotal(sizeCollector.getFileCount());
                     if (sizeCollector.getFileCount() == 0 && dirStats != null)
                     {
                        item.setFileTotal((int)dirStats[0]);
                     }

                     item.setFolderTotal(sizeCollector.getFolderCount());
                     if (sizeCollector.getFolderCount() == 0 && dirStats != null)
                     {
                        item.setFolderTotal((int)dirStats[1]);
                     }

                     item.setEmptyFolderTotal(sizeCollector.getEmptyFolderCount());
                     if (sizeCollector.getEmptyFolderCount() == 0 && dirStats != null)
                     {
                        item.setEmptyFolderTotal((int)dirStats[2]);
                     }

                     item.setScanInfo(sizeCollector.getScanInfo());
                  }
                  measured = true;
               }
            }
            boolean hasContent;
            if (!measured)
            {
               // Only reached when sizes were not measured, so the item is reported by presence
               // rather than by size. The second argument, 3, is passed as given.
               hasContent = !FileSizeUtils.isEmptyDir(_item.getPath(), 3, new CancelChecker()
               {
                  @Override
                  public boolean isCancelled()
                  {
                     return controller != null && controller.isCancelled();
                  }
               }, null, null);
               if (hasContent)
               {
                  // a folder holding only zero-length files does not count
                  File[] subFiles = FileSizeUtils.listFiles(new File(_item.getPath()).getPath());
                  // Only the top level is examined. For example, two zero-length files end the
                  // loop with isEmptyDir still true, so hasContent becomes false. A subfolder or
                  // any non-empty file keeps it true, and a null listing also clears it.
                  boolean isEmptyDir = true;
                  if (subFiles != null)
                  {
                     int fileCount = subFiles.length;
                     int index = 0;
                     while (true)
                     {
                        if (index >= fileCount)
                        {
                            isEmptyDir = true;
                           break;
                        }
                        File subFile = subFiles[index];
                        if (subFile.isDirectory())
                        {
                           isEmptyDir = false;
                           break;
                        }
                        if (subFile.length() > 0L)
                        {
                           isEmptyDir = false;
                           break;
                        }
                        ++index;
                     }
                    if(isEmptyDir)
                    {
                        hasContent = false;
                    }
                   }
                  else
                  {
                     hasContent = false;
                  }
               }
            }
            else
            {
               hasContent = false;
            }
            if (onlyOldFile)
            {
               // An old-only item needs at least one old file counted, plus either a positive old
               // size or an unmeasured result on a directory item. Its size is set only when
               // measured, its folder count becomes 0, and a space is appended to its display
               // name.
               if ((!scanResult && !isFile || oldMediaSumArray[0] > 0L) && oldMediaSumArray[1] > 0L)
               {
                  if (measured)
                  {
                     _item.setSize(oldMediaSumArray[0]);
                  }
                  _item.setFileCount(oldMediaSumArray[1]);
                  _item.setFolderCount(0L);
                  String displayName = new StringBuilder().append(_item.getDisplayName()).append(" ").toString();
                  _item.setDisplayName(displayName);
                  if (this.eventCallback != null)
                  {
                     _item.getDisplayName();
                     this.scannedPaths.add(_item.getPath());
                     this.eventCallback.onEvent(3, 0, 0, _item);
                  }
               }
            }
            else
            {
               // A measured item needs a positive size and either more than one folder or at least
               // one file. For example, size 4096 with 1 folder and 0 files is not reported, but 3
               // files would be. An unmeasured item needs hasContent. The path is recorded in
               // scannedPaths only when an event callback exists.
               if ((sizeStats[0] > 0L && (sizeStats[1] > 1L || sizeStats[2] > 0L) || ! measured && hasContent))
               {
                  if (measured)
                  {
                     _item.setSize(sizeStats[0]);
                  }
                  _item.setFileCount(sizeStats[2]);
                  _item.setFolderCount(sizeStats[1]);
                  if (this.eventCallback != null)
                  {
                     _item.getDisplayName();
                     this.scannedPaths.add(_item.getPath());
                     this.eventCallback.onEvent(3, 0, 0, _item);
                  }
               }
            }
         }
      }
   }

   private void processPackage(String pkgName, ScanController controller, ArrayList<JunkItem> resultItemList)
   {
      // Measures the group's items and then sends event 6. When the list is empty, only the event
      // is sent.
      this.measureItems(resultItemList, controller);
      this.notifyPackageDone();
   }

   /**
    * Handles one batch of engine groups unless the batch is empty or the controller is already
    * cancelled. The cache-found preference is set at most once per call, by the first group with a
    * non-zero status and result state 0. Groups with a non-zero status that are not specially
    * handled only get event 6. Groups with APK results, or that are specially handled, produce
    * ApkJunk callbacks and built cache items.
    */
   private void processResults(Collection<JunkScanEngine.ScanGroup> groups, ScanController controller)
   {
      if (groups != null && groups.size() != 0 && (controller == null || !controller.isCancelled()))
      {
         boolean markCacheFound = true;
         Iterator iterator= groups.iterator();
         while (iterator.hasNext())
         {
            JunkScanEngine.ScanGroup scanGroup = (JunkScanEngine.ScanGroup)iterator.next();
            final PackageInfo _pkgInfo = this.packageInfoMap.get(scanGroup.target.packageName);
            if (_pkgInfo == null)
            {
               continue;
            }
            if (markCacheFound && scanGroup.status != 0)
            {
               if (scanGroup.result.state == 0)
               {
                  SizePreferences.getInstance(MyApplication.Companion.getContext()).setCacheFound(true);
                  markCacheFound = false;
               }
            }
            this.notifyScanningPath(scanGroup.target.packageName);
            ArrayList groupItems = new ArrayList();
            final boolean specialHandled;
            // The special helper is consulted only in MODE_DEEP or mode 0.
            if (useSpecialHandler && (MODE_DEEP == this.packageMode || this.packageMode == 0))
            {
               specialHandled = this.specialHelper.handle(scanGroup, this.packageInfoMap);
            }
            else
            {
               specialHandled = false;
            }
            if (scanGroup.status != 0 && !specialHandled)
            {
               this.processPackage(scanGroup.target.packageName, controller, groupItems);
            }
            else if (scanGroup.result.state == 3 && scanGroup.result.apkCount != 0 || specialHandled)
            {
               if (this.resultListener != null && scanGroup.result.apkEntries != null && !scanGroup.result.apkEntries.isEmpty())
               {
                  Iterator entryIterator = scanGroup.result.apkEntries.iterator();
                  while (entryIterator.hasNext())
                  {
                     JunkScanEngine.ScanEntry2 scanEntry = (JunkScanEngine.ScanEntry2)entryIterator.next();
                     ApkJunk apkJunk = new ApkJunk();
                     apkJunk.setPackageName(scanGroup.target.packageName);
                     apkJunk.setName(scanEntry.name);
                     apkJunk.setCleanType(scanEntry.cleanType);
                     apkJunk.setScanLevel(this.scanLevel);
                     apkJunk.setCategory(scanGroup.category);
                     apkJunk.setAdFlag(scanEntry.adFlag);
                     apkJunk.setPathType(scanEntry.pathType);
                     apkJunk.setRuleId(scanEntry.ruleId);
                     this.resultListener.onItemFound(apkJunk);
                  }
               }
               if (scanGroup.result.cacheEntries == null || scanGroup.result.cacheEntries.isEmpty())
               {
                  this.processPackage(scanGroup.target.packageName, controller, groupItems);
               }
               else
               {
                  // Cancellation returns from the whole method, so this group gets no event 6 and
                  // later groups in the batch are not processed.
                  if (controller != null && controller.isCancelled())
                  {
                     return;
                  }
                  int type = this.typeForCategory(scanGroup);
                  LinkedList builtItems = new LinkedList();
                  Iterator entryIterator = scanGroup.result.cacheEntries.iterator();

                  // 拼装junkItem对象
                  while (entryIterator.hasNext())
                  {
                     JunkScanEngine.ScanEntry2 entry = (JunkScanEngine.ScanEntry2)entryIterator.next();
                     if (controller != null && controller.isCancelled())
                     {
                        return;
                     }
                     if (entry.enabled)
                     {
                        // Path types 1 and 2 need a non-empty single path. Other types need a
                        // non-empty paths array and useSpecialHandler. Disabled entries are
                        // skipped before either test.
                        if(entry.pathType == 1 || entry.pathType == 2)
                        {
                           if (TextUtils.isEmpty(entry.path)) {
                              continue;
                           }
                        }
                        else if (!useSpecialHandler || entry.paths == null || entry.paths.length == 0) {
                              continue;
                        }

                        if (this.shouldInclude(this.packageMode, entry, this.scanFlags))
                        {
                           JunkItem junkItem = this.buildItem(entry, _pkgInfo, scanGroup.groupName, type, entry.sortOrder, scanGroup.category);
                           builtItems.add(junkItem);
                        }
                     }
                  }
                  groupItems.addAll(builtItems);
                  this.processPackage(scanGroup.target.packageName, controller, groupItems);
                  if (groupItems != null && groupItems.size() > 0)
                  {
                     // Every built item is appended, including ones measureItems skipped or did
                     // not report.
                     this.resultItems.addAll(groupItems);
                  }
               }
            }
            else
            {
               this.processPackage(scanGroup.target.packageName, controller, groupItems);
            }
         }
      }
   }

   public boolean isFinished()
   {
      return this.finished;
   }

   /**
    * Counts MediaStore files under the folder modified within the last ageDays days and returns
    * true when the count is above 0. date_modified is in seconds, so ageDays 7 sets the threshold
    * to now minus 604800. Rows with format 12289 or title ".nomedia" are excluded. An empty path,
    * a null cursor or a query exception returns false.
    */
   public static boolean hasRecentMedia(String dir, long ageDays)
   {
      boolean count = false;
      if (TextUtils.isEmpty(dir))
      {
         return false;
      }
      else
      {
         long startTime = System.currentTimeMillis() / 1000L;
         long oldThreshold = startTime - ONE_DAY_SECONDS * ageDays;
         String folderPath = PathUtils.getQueryStart(dir);
         String bottomPath = PathUtils.getQueryEnd(folderPath);
         // The _data range keeps rows whose path sorts strictly between the two bounds PathUtils
         // derives from the folder.
         String sql = "format!=12289 AND date_modified >= ? AND _data > ? AND _data < ? and title!='.nomedia'";
         String[] params = new String[] {
                 String.valueOf(oldThreshold),
                 folderPath,
                 bottomPath
         };
         String[] proj = new String[] {
                 "count(*)"
         };
         Cursor cursor = null;

         try
         {
            ContentResolver resolver = MyApplication.Companion.getContext().getContentResolver();
            cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                    proj, sql, params, null);
            if (cursor != null && cursor.moveToFirst())
            {
               do
               {
                  long num = cursor.getLong(0);
                  if (num > 0L)
                  {
                     count = true;
                     break;
                  }
               }
               while (cursor.moveToNext());
            }


         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         finally
         {
            if (cursor != null && !cursor.isClosed())
            {
               cursor.close();
            }
         }
         return count;
      }
   }

   /**
    * Uses the same selection as hasRecentMedia but keeps rows older than the threshold. It adds
    * sum(_size) to resultHolder[0] and count(*) to resultHolder[1] rather than overwriting them,
    * so callers zero the array first. An empty path, or a query exception, which is only printed,
    * leaves the holder unchanged.
    */
   public static void sumOldMedia(String folder, long ageDays, long[] resultHolder)
   {
      if (TextUtils.isEmpty(folder))
      {
         return;
      }
      else
      {
         long startTime = System.currentTimeMillis() / 1000L;
         long threshold = startTime - ONE_DAY_SECONDS * ageDays;
         String start = PathUtils.getQueryStart(folder);
         String end = PathUtils.getQueryEnd(start);
         String where = "format!=12289 AND date_modified < ? AND _data > ? AND _data < ? and title!='.nomedia'";
         String args[] = new String[] {
                 String.valueOf(threshold),
                 start,
                 end
         };
         String proj[] = new String[] {
                 "sum(_size)",
                 "count(*)"
         };
         Cursor cursor = null;

         try
         {
            ContentResolver resolver = MyApplication.Companion.getContext().getContentResolver();
            cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                    proj, where, args, null);
            if (cursor != null && cursor.moveToFirst())
            {
               do
               {
                  resultHolder[0] = resultHolder[0] + cursor.getLong(0);
                  resultHolder[1] = resultHolder[1] + cursor.getLong(1);
               }
               while (cursor.moveToNext());
            }

         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         finally
         {
            if (cursor != null && !cursor.isClosed())
            {
               cursor.close();
            }
         }
         return;
      }
   }

   public void setProgressListener(ScanProgressListener progressListener)
   {
      this.progressListener = progressListener;
   }

   /**
    * Result sink set through setListener.
    */
   public interface ScanCallback
   {
      void onItemFound(ApkJunk junk);
      void onScanFinished(boolean finished);
   }


   /**
    * Bridges engine callbacks to this task. isStopped turns true after cancel() or once the
    * controller is cancelled. cancelled is volatile, so a write by cancel() is visible to other
    * threads that read it.
    */
   public class ScanResultListener implements JunkScanEngine.ScanEngineCallback
   {
      private ScanController checker;
      private volatile boolean cancelled = false;

      public ScanResultListener(ScanController checker)
      {
         this.checker = checker;
      }

      public void cancel()
      {
         this.cancelled = true;
      }

      @Override
      public boolean isStopped()
      {
         return this.cancelled || this.checker != null && this.checker.isCancelled();
      }

      @Override
      public void onProgress(int progress)
      {
      }

      @Override
      public void onResult(int resultCode, Collection<JunkScanEngine.ScanGroup> groups, boolean finish)
      {
         if (this.cancelled)
         {
            return;
         }
         else
         {
            CacheScanTask.this.processResults(groups, this.checker);
         }
      }
   }
}
