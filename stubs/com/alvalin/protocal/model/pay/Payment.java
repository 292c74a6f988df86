// Stand-in for the BLE SDK's payment model: one pay code.
package com.alvalin.protocal.model.pay;

public class Payment {
    private byte[] paymentCode;

    public void setPaymentCode(byte[] paymentCode) {
        this.paymentCode = paymentCode;
    }

    public byte[] getPaymentCode() {
        return paymentCode;
    }
}
