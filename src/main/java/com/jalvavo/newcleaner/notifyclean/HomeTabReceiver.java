package com.jalvavo.newcleaner.notifyclean;

/**
 * The notification cleaner's name for the Home key receiver; its screens override onHomePressed.
 */
public abstract class HomeTabReceiver extends com.jalvavo.newcleaner.applock.module.launch.receiver.HomeTabReceiver {
}
