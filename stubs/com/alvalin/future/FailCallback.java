// Stand-in for the BLE SDK's failure callback.
package com.alvalin.future;

public interface FailCallback {
    void onFail(Throwable cause);
}
