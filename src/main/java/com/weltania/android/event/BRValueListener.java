/*
 * A one-method callback that hands a single value of type T to its caller.
 */
package com.weltania.android.event;

public interface BRValueListener<T> {

    void onValue(T value);
}
