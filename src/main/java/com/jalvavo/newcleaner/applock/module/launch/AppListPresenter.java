package com.jalvavo.newcleaner.applock.module.launch;

/**
 * Presenter of the app list screen; the screen does its own loading through LockManager.
 */
public class AppListPresenter {
}
