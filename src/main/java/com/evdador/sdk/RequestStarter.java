/*
 * Runnable that reports a click for the pending task's context and package name, passing true and
 * 1.
 */
package com.evdador.sdk;

class RequestStarter implements Runnable {
    final ClickJumpTask pendingRequest;

    RequestStarter(ClickJumpTask pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    @Override
    public void run() {
        new ClickReporter().reportClick(pendingRequest.context, pendingRequest.packageName, true, 1);
    }
}
