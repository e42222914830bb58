package com.jalvavo.basemodule.util;

/**
 * <p>this interface could be used to deliver a result.
 * @param <TYPE> type of result
 */
public interface ResultCallback<TYPE> {

    /**
     * Receives the delivered result; this interface sets no limit on how often or on which thread.
     */
    void onResult(TYPE result);

}
