/*
 * Resolves once, by reflection, which of the seven public predicate names a subclass overrides.
 * Every call then goes through answer(), which invokes that override or falls back to the running
 * flag.
 */
package com.jalvavo.newcleaner.boost;

import java.lang.reflect.Method;

/**
 * Tells a scan, a clean or an animation whether it may go on. One predicate under seven names:
 * a caller overrides any one of isRunning, isActive, check, isMet, isSatisfied, shouldContinue or
 * whetherFinished, and every other name answers with that override. Without an override each name
 * answers with {@link #running}, which {@link ProcessScanner#stop()} clears. A "no" from an
 * override also clears running, so the loops that read the field stop as well.
 */
public class ProcessCondition {

    private static final String[] NAMES = {"isRunning", "isActive", "check", "isMet",
            "isSatisfied", "shouldContinue", "whetherFinished"};

    /**
     * Volatile so that loops reading the flag on one thread see a clear made on another.
     */
    public volatile boolean running = true;

    /** Last answers kept by the overrides, one per name. */
    public boolean result = true;
    public boolean lastResult = true;
    public boolean met = true;
    public boolean satisfied = true;
    public boolean continueRunning = true;
    public boolean finished = true;

    private volatile Method override;
    private volatile boolean resolved;

    public boolean isRunning() {
        return answer();
    }

    public boolean isActive() {
        return answer();
    }

    public boolean check() {
        return answer();
    }

    public boolean isMet() {
        return answer();
    }

    public boolean isSatisfied() {
        return answer();
    }

    public boolean shouldContinue() {
        return answer();
    }

    public boolean whetherFinished() {
        return answer();
    }

    private boolean answer() {
        if (!resolved) {
            for (String name : NAMES) {
                try {
                    Method m = getClass().getMethod(name);
                    // getMethod also finds the base class's own public methods, so only a
                    // declaring class other than ProcessCondition marks an override. The first
                    // match in NAMES order wins: a subclass overriding check and isMet gets check.
                    if (m.getDeclaringClass() != ProcessCondition.class) {
                        m.setAccessible(true);
                        override = m;
                        break;
                    }
                } catch (Exception ignore) {
                }
            }
            // Set even when no override is found, so an instance without one skips the search
            // afterwards and answers from running.
            resolved = true;
        }
        if (override == null) {
            return running;
        }
        try {
            boolean goOn = (Boolean) override.invoke(this);
            if (!goOn) {
                // A false answer is latched into running, so code reading the field stops too, and
                // a later true answer does not set it back.
                running = false;
            }
            return goOn;
        } catch (Exception e) {
            // Anything the override throws, or a failed invocation, surfaces as an
            // IllegalStateException wrapping the cause.
            throw new IllegalStateException(e);
        }
    }
}
