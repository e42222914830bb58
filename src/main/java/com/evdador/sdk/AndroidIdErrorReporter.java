/*
 * Runnable that, when run, logs the missing-Android-ID error message through Logger.
 */
package com.evdador.sdk;

class AndroidIdErrorReporter implements Runnable {
    final ADSDK sdk;

    AndroidIdErrorReporter(ADSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        Logger.logError(ADError.NO_ANDROIDID_ERROR.getMessage());
    }
}
