// Stand-in for the BLE SDK's watch protocol (a device), as this module calls it.
package com.alvalin.protocal;

import com.alvalin.future.BleFuture;
import com.alvalin.protocal.model.DeviceInfos;
import com.alvalin.protocal.model.pay.Payment;

public interface IPaceProtocal {
    interface IProgress {
        void onProgress(int done, int total);

        void onEnd(int speed);
    }

    BleFuture<Integer> readPayCodeLeftNum();

    BleFuture<DeviceInfos> readDeviceInfos();

    BleFuture<Void> writeWechatAuthCode(int type, String authCode, int flag, IProgress progress);

    BleFuture<Void> writePayment(int type, Payment[] payments, int validSeconds, int flag, IProgress progress);

    BleFuture<Void> writeWechatAuth(boolean authed);

    BleFuture<Void> writeWechatRelevancy(boolean relevant);

    BleFuture<Void> writeWechatStatus(boolean authed, boolean relevant);

    BleFuture<Void> writeCleanPayCode();

    BleFuture<Void> writeWechatPaymentError(int errorCode);
}
