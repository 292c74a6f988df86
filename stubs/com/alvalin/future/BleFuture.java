// Stand-in for the BLE SDK's result of a request: already done, it calls back as soon as a callback is added.
package com.alvalin.future;

public class BleFuture<T> {
    private final T value;
    private final Throwable error;

    private BleFuture(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <T> BleFuture<T> done(T value) {
        return new BleFuture<>(value, null);
    }

    public static <T> BleFuture<T> failed(Throwable error) {
        return new BleFuture<>(null, error);
    }

    public BleFuture<T> success(SuccessCallback<T> callback) {
        if (error == null && callback != null) {
            callback.onSuccess(value);
        }
        return this;
    }

    public BleFuture<T> fail(FailCallback callback) {
        if (error != null && callback != null) {
            callback.onFail(error);
        }
        return this;
    }
}
