/*
 * Builds Interception entries for launcher-resolved apps, keeps InterceptionRegistry up to date,
 * and offers simple package-name checks. createInterception drops apps with an empty label, system
 * apps whose label contains a dot, and this app itself. It then sets the default checked state to
 * the opposite of the engine's isPkgCleanable answer. If the registry already has the package, the
 * previous checked and removed states are copied; otherwise the new entry is added.
 */
package com.jalvavo.newcleaner.notifyclean.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.newcleaner.notifyclean.NotifyCleanEngine;
import com.jalvavo.newcleaner.notifyclean.modle.InterceptionRegistry;
import com.jalvavo.newcleaner.notifyclean.modle.NotifyIgnoreList;

import java.util.Map;

public class InterceptionFactory {

    private InterceptionFactory() {

    }

    public static void init() {


    }

    public static Interception createInterception(Context context, ResolveInfo appInfo) {
        String label = appInfo.loadLabel(context.getPackageManager()).toString();
        if (TextUtils.isEmpty(label)) { //空的  跳过
            return null;
        }
        // FLAG_SYSTEM marks system apps; a system app whose label contains a dot is rejected and
        // gets no entry.
        boolean isSystem = (appInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

        if (isSystem) {
            if (label.contains(".")) {
                return null;
            }
        }

        Interception interception = new Interception(appInfo.activityInfo.packageName);

        interception.isSystemApp = isSystem;

        LogUtils.w("bravo", "updateInterception info.activityInfo.packageName is  " + appInfo.activityInfo.packageName);

        //读取appInfo对象的textView
        interception.label = label;
        //是不是自己 如果是跳过
        if (isSelfPackage(context, appInfo.activityInfo.packageName)) {
            // The own package is rejected before the registry is read, so this app never gets an
            // entry.
            return null;
        }
        // Default checked is the inverse of isPkgCleanable: a package the engine reports as not
        // cleanable starts checked, and a cleanable one starts unchecked.
        boolean isCheck = !NotifyCleanEngine.getQueryInstance().isPkgCleanable(appInfo.activityInfo.packageName);

        LogUtils.w("bravo", "updateInterception else  isCheck is  " + isCheck);

        interception.defaultChecked = isCheck;
        //维护当前快捷列表中的应用状态并以isCheck作为默认显示状态

        //先判断是否已经存在此应用 如果存在则沿用原状态
        Map<String, Interception> temp = InterceptionRegistry.getInstance().getInterceptions();
        // When the registry already holds this package, the new object copies checked and
        // isRemoved but is not added, so the registry keeps its old instance and the returned
        // object is separate from it.
        if (temp != null && !temp.isEmpty()) {
            Interception inter = temp.get(appInfo.activityInfo.packageName);
            if (inter != null) {
                interception.checked = inter.checked;
                interception.isRemoved = inter.isRemoved;

            } else {
                interception.checked = isCheck;

                InterceptionRegistry.getInstance().addInterception(interception);
            }
        } else {

            interception.checked = isCheck;
            InterceptionRegistry.getInstance().addInterception(interception);
        }

        LogUtils.w("bravo", "updateInterception isChecked =  " + isCheck);

        return interception;
    }

    public static boolean isSelfPackage(Context context, String pkg) {
        return context.getPackageName().equals(pkg);
    }

    //这里判断是不是其他垃圾软件的通知
    public static boolean isSpecialPackage(String pkg) {

        // Prefix match: any package whose name starts with one of these entries counts, including
        // longer names that share the prefix; pkg must not be null.
        final String[] specialPkgNames = {
                "com.clean.spaceplus",
                "com.zalvilor.clean.spaceplus",
                "com.apps.go.clean.boost.master",
                "com.alcatel.apps.phoneguard"};


        int len = specialPkgNames.length;

        for (int i = 0; i < len; ++i)
            if (pkg.startsWith(specialPkgNames[i]))
                return true;

        return false;
    }

    public static boolean isInCleanerList(String pkgName) {
        // True when any ignored process name contains pkgName as a substring, so a short pkgName
        // can match several entries.
        for (String name : NotifyIgnoreList.ignoredProcessNames) {
            if (name.contains(pkgName)) {
                return true;
            }
        }
        return false;
    }
}
