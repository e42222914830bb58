package com.jalvavo.newcleaner.applock.module.launch;

/**
 * Model of the app list adapter; the rows are the AppInfo list the adapter holds.
 */
public class AppListModel {
}
