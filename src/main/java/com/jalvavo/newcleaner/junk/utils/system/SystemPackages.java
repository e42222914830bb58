/*
 * Singleton wrapper over the package manager, taking its context from MyApplication, for listing
 * the installed packages and testing whether one is installed.
 */
package com.jalvavo.newcleaner.junk.utils.system;

import android.content.pm.PackageInfo;

import com.jalvavo.newcleaner.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages installed on the device.
 */
public class SystemPackages {
    private static final SystemPackages INSTANCE = new SystemPackages();

    public static SystemPackages getInstance() {
        return INSTANCE;
    }

    /** Empty when the package manager fails. */
    public List<PackageInfo> getInstalledPackages() {
        try {
            // Flag 0 asks for the basic PackageInfo fields only.
            return MyApplication.Companion.getContext().getPackageManager().getInstalledPackages(0);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    public boolean isInstalled(String packageName) {
        try {
            MyApplication.Companion.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
