/*
 * Checks how WeChatPayBleSender handles pay-code replies (method id 5) as they reach an in-memory
 * BLE watch connected through Host. Each test builds a PhoneSideMessage that holds a JSON reply
 * and a freshly created RSA key, hands it to the sender singleton, then waits on what the watch
 * recorded. Error codes either become watch error numbers or drop the authorization. An
 * undecryptable reply writes nothing. A decryptable chunk is split into codes that are all
 * written.
 */
package com.alvalin.wechatpay.phoneside.auth;

import static com.alvalin.wechatpay.phoneside.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alvalin.protocal.MemoryWatch;
import com.alvalin.wechatpay.phoneside.Host;
import com.alvalin.wechatpay.phoneside.helper.RsaKeyHelper;
import com.alvalin.wechatpay.phoneside.message.PhoneSideMessage;
import com.alvalin.wechatpay.phoneside.util.PrefsUtils;
import com.tencent.tws.framework.global.GlobalObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;

import javax.crypto.Cipher;

/** The pay-code reply's error branches, as the backend's answers reach the BLE watch. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayBleSenderTest {

    @After
    public void tearDown() throws Exception {
        // The sender and auth manager are process-wide singletons reached through getInstance, so
        // Host.reset after each test is what separates one test's state from the next.
        Host.reset();
    }

    /**
     * The response JSON goes in rspStr and the request is an empty object. The cipher holds the
     * key pair whose public half the third test encrypts codes with, so the sender must decrypt
     * with its private half.
     */
    private static PhoneSideMessage payCodesReply(String json) {
        PhoneSideMessage message = new PhoneSideMessage();
        message.methodId = 5;
        message.reqStr = "{}";
        message.rspStr = json;
        message.cipher = RsaKeyHelper.createPublicKey();
        return message;
    }

    @Test
    public void payCodeErrorsMapToWatchErrorsOrDropTheAuthorization() {
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        WeChatPayBleSender sender = WeChatPayBleSender.getInstance();
        // Each pair is {backend resultCode, error number the watch must get}; for example, -104
        // must arrive as 2. Of these four codes, only -106 must also clear the authorization, as
        // the last assert checks.
        int[][] errors = {{-104, 2}, {-102, 3}, {-101, 1}, {-106, 4}};
        for (int[] error : errors) {
            // Cleared each round so the await below waits for this round's error, not the previous
            // one.
            watch.paymentError = null;
            // Re-authorized every round because -106 drops the authorization, and later rounds
            // would otherwise start unauthorized.
            WeChatPayAuthManager.getInstance().saveAuthStatus(true);
            assertTrue(sender.sendMessage(payCodesReply("{\"resultCode\":" + error[0] + "}")));
            await(() -> watch.paymentError != null);
            assertEquals(error[1], (int) watch.paymentError);
            assertEquals(error[0] == -106, !WeChatPayAuthManager.getInstance().isAuthed());
        }
        // Neither -108 nor -1 reaches the watch as an error. Each instead tells the watch it is
        // not authed, sets the status to "unauth", removes the stored user info and sets the
        // first-intent flag back to true.
        for (int dropped : new int[] {-108, -1}) {
            watch.authed = null;
            WeChatPayAuthManager.getInstance().saveAuthStatus(true);
            // The prefs are seeded with the opposite values so the asserts below prove the sender
            // changed them.
            PrefsUtils.putString(GlobalObj.g_appContext, "wechatpay_user_infor", "{}");
            PrefsUtils.putBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", false);
            assertTrue(sender.sendMessage(payCodesReply("{\"resultCode\":" + dropped + "}")));
            await(() -> watch.authed != null);
            assertFalse(watch.authed);
            assertEquals("unauth", WeChatPayAuthManager.getInstance().getAuthStatus());
            assertNull(PrefsUtils.getString(GlobalObj.g_appContext, "wechatpay_user_infor", null));
            assertTrue(PrefsUtils.getBoolean(GlobalObj.g_appContext, "wechat_pay_first_intent", false));
        }
    }

    @Test
    public void aReplyThatCannotBeDecryptedWritesNoCodes() {
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        WeChatPayBleSender sender = WeChatPayBleSender.getInstance();
        // The one code is base64 of plain text, not RSA ciphertext, so decryption fails.
        // sendMessage must then return false, and nothing may be stored or written.
        assertFalse(sender.sendMessage(payCodesReply("{\"resultCode\":0,\"ValidPeriod\":60000,\"PayCodes\":[\"bm90IGVuY3J5cHRlZA==\"]}")));
        // Simulated time moves on a second so any delayed write would have happened before the
        // checks.
        Host.pass(Duration.ofSeconds(1));
        assertTrue(sender.getPayCodes().isEmpty());
        assertTrue(watch.payments.isEmpty());
    }

    @Test
    public void aReplyWithFewerThan15CodesWritesThemAll() throws Exception {
        MemoryWatch watch = Host.connectWatch("PACEBOHAI", "SN1");
        PhoneSideMessage message = payCodesReply(null);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(message.cipher.getPublicKey(), Base64.DEFAULT))));
        // One 36-byte plaintext holds two 18-character codes (17 A's then "1", 17 B's then "2").
        // The sender is expected to split it into two payments in order.
        String chunk = Base64.encodeToString(rsa.doFinal("AAAAAAAAAAAAAAAAA1BBBBBBBBBBBBBBBBB2".getBytes("UTF-8")), Base64.NO_WRAP);
        message.rspStr = "{\"resultCode\":0,\"ValidPeriod\":60000,\"PayCodes\":[\"" + chunk + "\"]}";
        assertTrue(WeChatPayBleSender.getInstance().sendMessage(message));
        // The await is for both codes, so the second one is checked only after it was written.
        await(() -> watch.payments.size() == 2);
        assertEquals("BBBBBBBBBBBBBBBBB2", new String(watch.payments.get(1).getPaymentCode()));
    }
}
