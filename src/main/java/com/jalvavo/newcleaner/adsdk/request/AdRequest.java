/*
 * Holds one ad request for a key: its order number, priority, lifecycle state, cancel flag, retry
 * budget and the callback task that the scheduler runs. The scheduler reads getPriority and
 * getDelay to decide how and when to run the task. After a run, handleResult checks the state and
 * either resubmits the request at low priority, while the retry budget allows and it is not
 * cancelled, or removes it from the request pool. markStarted records the start time that the
 * scheduler's 60-second running check compares against.
 */
package com.jalvavo.newcleaner.adsdk.request;

import com.jalvavo.basemodule.log.Logger;

/**
 * 请求
 */

public class AdRequest {

    private final static String LOG_TAG="ultra_adsdk";
    private String key;
    private long delay;
    private long startTime;
    /**
     * Starts as FAILURE, so a request that ends with no state change counts as failed in
     * handleResult.
     */
    private State state = State.FAILURE;
    private int cancelCode;
    private boolean cancelled;
    private Integer sequence;
    private Priority priority = Priority.NORMAL;

    private RetryPolicy retryPolicy;

    private AdRequestCallback task;

    public AdRequest(String key){
        this.key = key;
        // The number comes from the scheduler's shared cache, and it grows with each request until
        // overflow; submit compares these numbers to tell a resubmission from a newer request for
        // the same key.
        this.sequence = RequestScheduler.getInstance().getRequestCache().nextSequence();
        this.retryPolicy = new RetryPolicy();
    }

    public long getStartTime() {
        return startTime;
    }

    public void markStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    public void markStarted() {
        setState(State.RUNNING);
        markStartTime();
    }

    public AdRequest(String key,int maxRetries){
        this.key = key;
        this.sequence = RequestScheduler.getInstance().getRequestCache().nextSequence();
        this.retryPolicy = new RetryPolicy(maxRetries);
    }


    public void setCancelCode(int cancelCode) {
        this.cancelCode = cancelCode;
        // -1 also sets the cancelled flag, which blocks retries in handleResult; other codes only
        // change what getDelay returns.
        if(cancelCode == -1) cancel();
    }

    public String getKey() {
        return key;
    }

    public State getState() {
        return state;
    }

    public synchronized void setState(State state) {
        this.state = state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public Integer getSequence() {
        return sequence;
    }

    /**
     * 根据停止状态设置不同的请求时间
     */
    public long getDelay() {
        // The scheduler treats the result as seconds: -1 gives Integer.MAX_VALUE seconds (about 68
        // years), and every other code gives 0.
        switch (cancelCode) {
            case -1:
                delay = Integer.MAX_VALUE;
                break;
            case 0:
                delay = 0;
                break;
            case 1:
                delay = 0;
                break;
            case 2:
                delay = 0;
                break;
            case 3:
                delay = 0;
                break;
            default:
                delay = 0;
                break;
        }

        Logger.debug(LOG_TAG,"广告位 key=" + getKey() + ",request.mSequence=" + getSequence() + " 请求等待執行時間= " + delay);

        return delay;
    }


    /**
     * 失败或暂停时按重试策略重新入队，否则从请求池中移除
     */
    public void handleResult() {
        if (state == State.FAILURE || state == State.PAUSE) {
            // shouldRetry is evaluated first, so the retry count grows even for a cancelled
            // request; with the default limit of 2, the first and second failures resubmit and the
            // third removes the request.
            if (retryPolicy.shouldRetry() && !cancelled) {
                setPriority(Priority.LOW);
                Logger.debug(LOG_TAG,"广告位 key=" + getKey() + ",request.mSequence=" + getSequence() + " 请求需要重试，重新入队");
                // The resubmitted request keeps its sequence, so submit sees it as the cached
                // request and skips the cancel checks.
                RequestScheduler.getInstance().submit(this);
            } else { // 不重试时，需要清空请求
                RequestScheduler.getInstance().removeRequest(this);
            }
        } else if (state == State.SUCCESS) {
            RequestScheduler.getInstance().removeRequest(this);
        }
    }

    public AdRequestCallback getTask() {
        return task;
    }

    public void setTask(AdRequestCallback task) {
        this.task = task;
        // Links the task back to this request, so the task passed in must not be null.
        this.task.request = this;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }


    @Override
    public String toString() {
        return "Request{" + "priority=" + priority + ", task=" + task + ", result=" + state + ", failedPeriodic=" + delay + '}';
    }

    public synchronized boolean isRunning(){
        return getState() == State.RUNNING;
    }


    public enum State{
        SUCCESS, FAILURE,RUNNING,PAUSE
    }
    public enum Priority{
        LOW, NORMAL ,HIGH , IMMEDIATE
    }

}
