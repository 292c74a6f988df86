// Stand-in for an RTOS watch over BLE (a device): keeps in memory what the phone wrote and answers reads from it.
package com.alvalin.protocal;

import com.alvalin.future.BleFuture;
import com.alvalin.protocal.model.DeviceInfos;
import com.alvalin.protocal.model.pay.Payment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemoryWatch implements IPaceProtocal {
    public volatile String sn;
    public volatile String authCode;
    public volatile Boolean authed;
    public volatile Boolean relevant;
    public volatile Integer paymentError;
    public volatile int validSeconds;
    public final List<Payment> payments = new ArrayList<>();

    /** Another watch takes this one's place: what the one before held is gone. */
    public synchronized void replace(String sn) {
        this.sn = sn;
        authCode = null;
        authed = null;
        relevant = null;
        paymentError = null;
        validSeconds = 0;
        payments.clear();
    }

    public synchronized BleFuture<Integer> readPayCodeLeftNum() {
        return BleFuture.done(payments.size());
    }

    public BleFuture<DeviceInfos> readDeviceInfos() {
        return BleFuture.done(new DeviceInfos(sn));
    }

    public BleFuture<Void> writeWechatAuthCode(int type, String authCode, int flag, IProgress progress) {
        this.authCode = authCode;
        return BleFuture.done(null);
    }

    public BleFuture<Void> writePayment(int type, Payment[] written, int validSeconds, int flag, IProgress progress) {
        synchronized (this) {
            payments.addAll(Arrays.asList(written));
        }
        this.validSeconds = validSeconds;
        if (progress != null) {
            progress.onProgress(written.length, written.length);
            progress.onEnd(written.length * 18);
        }
        return BleFuture.done(null);
    }

    public BleFuture<Void> writeWechatAuth(boolean authed) {
        this.authed = authed;
        return BleFuture.done(null);
    }

    public BleFuture<Void> writeWechatRelevancy(boolean relevant) {
        this.relevant = relevant;
        return BleFuture.done(null);
    }

    public BleFuture<Void> writeWechatStatus(boolean authed, boolean relevant) {
        this.authed = authed;
        this.relevant = relevant;
        return BleFuture.done(null);
    }

    public synchronized BleFuture<Void> writeCleanPayCode() {
        payments.clear();
        return BleFuture.done(null);
    }

    public BleFuture<Void> writeWechatPaymentError(int errorCode) {
        this.paymentError = errorCode;
        return BleFuture.done(null);
    }
}
