/*
 * Running the task calls execute, and the subclass reports back through onSuccess or onFailed.
 * Those set the request's state, and the failure code, before handleResult, so the result handling
 * sees them.
 */
package com.jalvavo.newcleaner.adsdk.request;

/**
 * The task of one AdRequest. It waits in the scheduler's PriorityBlockingQueue, so it orders by
 * its request's priority, IMMEDIATE first.
 */
public abstract class AdRequestCallback implements Runnable, Comparable<AdRequestCallback> {
    AdRequest request;

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }

    public void onSuccess() {
        request.setState(AdRequest.State.SUCCESS);
        request.handleResult();
    }

    public void onFailed(int code) {
        request.setState(AdRequest.State.FAILURE);
        request.setCancelCode(code);
        request.handleResult();
    }

    @Override
    public int compareTo(AdRequestCallback other) {
        // Comparing other against this reverses the order, so the queue, which takes the least
        // element first, hands out the greater priority first.
        return other.request.getPriority().compareTo(request.getPriority());
    }
}
