// Stand-in for the BLE SDK's success callback.
package com.alvalin.future;

public interface SuccessCallback<T> {
    void onSuccess(T result);
}
