package com.welrador.zinny;

/**
 * Receives the result of an asynchronous SDK call.
 *
 * @param <T> the type of the result content
 */
public interface NZResultCallback<T> {

    void onResult(NZResult<T> result);
}
