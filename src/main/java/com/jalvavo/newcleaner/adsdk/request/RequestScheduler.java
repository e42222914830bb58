/*
 * Singleton that accepts ad requests, keeps one live request per key, and runs their tasks. submit
 * first compares the new request with the one cached under its key: if a different request has
 * been running for at most 60 seconds, the new one is dropped; otherwise the cached one is
 * cancelled. The new request is then marked paused, run at once on a growable pool, or scheduled
 * after its delay onto a single background thread, and in each of these cases it is stored in the
 * cache. resume clears the pause flag and pushes paused requests back through handleResult, which
 * resubmits them here.
 */
package com.jalvavo.newcleaner.adsdk.request;

import android.os.Process;

import com.jalvavo.basemodule.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求调度器
 */

public final class RequestScheduler implements RequestHandler {

    private final static String LOG_TAG="ultra_adsdk";

    /**
     * Used as both core and maximum thread count with no idle timeout, so non-immediate tasks run
     * one at a time.
     */
    public static final int MAX_CONCURRENT_REQUESTS = 1; // 最大并发请求数限制

    public static final ExecutorService requestExecutor;

    static {
        // 核心线程数与最大线程数一致,任务无界队列
        PriorityBlockingQueue<Runnable> tasks = new PriorityBlockingQueue<>();

        requestExecutor = new ThreadPoolExecutor(MAX_CONCURRENT_REQUESTS,
                MAX_CONCURRENT_REQUESTS,
                0L,
                TimeUnit.SECONDS,
                tasks,
                new NamedThreadFactory("RequestThread-"));
    }

    /**
     * This pool only holds the delay; each due task is passed on to the single-thread executor, so
     * its 30 threads do not raise how many tasks run at once.
     */
    private static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(30);
    /**
     * IMMEDIATE requests bypass both the delay and the single-thread limit; this pool creates
     * threads as needed.
     */
    private static ExecutorService instantExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("InstantRequestThread-"));

    /**
     * volatile so that submit on any thread sees pause and resume without locking.
     */
    private volatile boolean paused = false;
    private ExecutorService executor = requestExecutor;
    private RequestCache cache;


    private RequestScheduler() {
        cache = new RequestCache();
    }

    public static RequestScheduler getInstance() {
        return Holder.instance;
    }

    @Override
    public void submit(final AdRequest request) {
        // isSameRequest is true when nothing is cached, so inside the branch below cacheRequest is
        // never null.
        final AdRequest cacheRequest = getRequest(request.getKey());
        if (!isSameRequest(request, cacheRequest)) { // 不同请求时再处理
            if (cacheRequest.isRunning()) {
                // Example: if the cached request started 30 s ago, the new one is dropped; if it
                // started 90 s ago, the cached one is cancelled and the new one goes ahead.
                if ((System.currentTimeMillis() - cacheRequest.getStartTime()) <= 60 * 1000) {
                    // 在规定的时间内，正在请求中，新的请求直接丢弃
                    Logger.debug(LOG_TAG,"广告位 key=" + cacheRequest.getKey() + ",cacheRequest.mSequence=" + cacheRequest.getSequence() + " 正在请求中,,request.mSequence=" + request.getSequence() + "同一时刻不能再次请求 ");
                    return;
                } else {
                    // 超过规定的时间，手动取消该请求，以保证后续请求能够正常执行
                    cacheRequest.cancel();
                    Logger.debug(LOG_TAG,"广告位 key=" + request.getKey() + "有新的请求,缓存池里的请求cacheRequest.mSequence=" + cacheRequest.getSequence() + " 被设置成取消 请求超时=" + (System.currentTimeMillis() - cacheRequest.getStartTime()));
                }
            } else {
                // Cancelling marks the older request so handleResult will not resubmit it.
                cacheRequest.cancel();
                Logger.debug(LOG_TAG,"广告位 key=" + request.getKey() + "有新的请求,缓存池里的请求cacheRequest.mSequence=" + cacheRequest.getSequence() + " 被设置成取消 ");
            }
        }
        if (isStopped(request.getKey())) {
            Logger.debug(LOG_TAG,"execute is stopped, key is " + request.getKey());
            // A paused request is not run but is still cached below, so retryPausedRequests can
            // find it after resume.
            request.setState(AdRequest.State.PAUSE);
        } else {
            // 立即执行或延迟执行
            if (request.getPriority() == AdRequest.Priority.IMMEDIATE) {
                Logger.debug(LOG_TAG,"广告位 key=" + request.getKey() + ",request.mSequence=" + request.getSequence() + " 请求立即执行 ");
                instantExecutor.execute(request.getTask());
            } else {
                scheduledExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the single request thread once the delay in seconds has passed.
                        executor.execute(request.getTask());
                    }
                }, request.getDelay(), TimeUnit.SECONDS);
            }
        }
        // 将新的请求放入请求池，替换之前的请求
        Logger.debug(LOG_TAG,"广告位 key=" + request.getKey() + ",request.mSequence=" + request.getSequence() + " 请求进入请求池 ");
        // Paused, immediate and scheduled requests all reach this line; it replaces any older
        // request under the same key.
        cache.put(request.getKey(), request);
    }

    private boolean isSameRequest(AdRequest request, AdRequest cacheRequest) {
        return cacheRequest == null || cacheRequest.getSequence().equals(request.getSequence());
    }


    public RequestCache getRequestCache() {
        return cache;
    }

    public AdRequest getRequest(String key) {
        return cache.get(key);
    }

    public void removeRequest(final AdRequest request) {
        // A newer request that replaced this one under the same key keeps its slot.
        if (cache.get(request.getKey()) == request) cache.remove(request.getKey());
    }

    public void pause() {
        // This only affects later submit calls; tasks already queued or scheduled still run.
        this.paused = true;
        Logger.debug(LOG_TAG,"通知暂停缓存池的请求");
    }

    public void resume() {
        this.paused = false;
        Logger.debug(LOG_TAG,"通知恢复缓存池的请求");
        // The flag is cleared first, so requests resubmitted by handleResult are not paused again
        // unless pause is called in between.
        retryPausedRequests();
    }

    public void dumpRequests() {
        cache.logPendingKeys();
    }

    private boolean isStopped(String key) {
        // 暂停状态时，除了白名单中的key，其它的都停止掉
        return paused && !RequestCache.isWhitelisted(key);
    }



    /**
     * 恢复请求
     */
    public void retryPausedRequests() {
        Collection<AdRequest> requests = cache.getAll();
        if (null != requests && requests.size() > 0) {
            // 遍历副本，处理过程中可能会从请求池中移除请求
            for (AdRequest request : new ArrayList<>(requests)) {
                Logger.debug(LOG_TAG, "finish request, key is " + request.getKey());
                // Only PAUSE requests are revived; setCancelCode(0) gives them a zero delay, and
                // handleResult then resubmits or removes each one according to its retry budget
                // and cancel flag.
                if (request.getState() == AdRequest.State.PAUSE) {
                    request.setCancelCode(0);
                    request.handleResult();
                }
            }
        }
    }

    private static class Holder {
        /**
         * Created on the first getInstance call through the holder class, which the JVM
         * initialises once and thread-safely.
         */
        private static RequestScheduler instance = new RequestScheduler();
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger(1);
        private String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1, giving names such as RequestThread-1.
            return new PriorityThread(r, threadCount.getAndIncrement(), namePrefix);
        }
    }

    private static class PriorityThread extends Thread {
        public PriorityThread(Runnable runnable, int threadNumber, String threadNamePrefix) {
            super(runnable);
            setName(threadNamePrefix + threadNumber);
        }

        @Override
        public void run() {
            // The priority is set inside the new thread itself, since Process.setThreadPriority
            // applies to the calling thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }

}
