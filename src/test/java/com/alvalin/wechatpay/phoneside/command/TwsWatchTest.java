/*
 * Drives the TWS watch path end to end. A test Device dispatches command 9095 carrying a
 * JCE-encoded MSG whose body is an encoded MSG_RPC. The test then reads the device's received list
 * for command 9094 replies, whose header eState gives the outcome and whose body carries the RPC
 * output. connectedWatch maps the service bind, signs in and marks the device connected, and
 * Host's backend answers the calls. The tests cover methods 200 to 207, malformed requests, the
 * login handshake, resends while the watch is away, bind failure and idle unbind, and the handler
 * chosen when a watch connects.
 */
package com.alvalin.wechatpay.phoneside.command;

import static com.alvalin.wechatpay.phoneside.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.alvalin.wechatpay.phoneside.Host;
import com.google.gson.Gson;
import com.qq.taf.jce.JceInputStream;
import com.tencent.tws.framework.common.CommandDispatcher;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.TwsMsg;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.WeChatPayManager;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG_HEADER;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG_RPC;
import com.tencent.tws.proto.wallet.WatchNFCManager.MSG_RPC_PARAMS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.List;

import wechatpay.PullCodesReq;
import wechatpay.PullCodesRsp;
import wechatpay.QueryAuthReq;
import wechatpay.ReportDiscardedCodesReq;

/** A TWS watch's command 9095 in, through this app's bound service, command 9094 out. */
@RunWith(RobolectricTestRunner.class)
public class TwsWatchTest {

    /**
     * Used for both the sign-in and the requests' open id. Method 206 is expected to hand it back.
     */
    private static final String OPEN_ID = "open-tws";

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /** A request as the watch builds it: header type 2, orientation 2, a timeout; body an encoded MSG_RPC. */
    private static MSG request(int method, String in, int type, int orientation, long timeoutMillis) {
        // The RPC is encoded first and stored as the header's body bytes, both in UTF8, which is
        // how rpc() decodes them.
        MSG_RPC rpc = new MSG_RPC();
        rpc.eMethod = method;
        // A null input leaves stInParams unset; the second test uses this to get the
        // missing-params answer, eState 5.
        if (in != null) {
            rpc.stInParams = new MSG_RPC_PARAMS();
            rpc.stInParams.sStr = in;
        }
        MSG msg = new MSG();
        msg.stMsgHeader = new MSG_HEADER();
        msg.stMsgHeader.lId = method;
        msg.stMsgHeader.stType = type;
        msg.stMsgHeader.stOrientation = orientation;
        msg.stMsgHeader.lTimeoutMillis = timeoutMillis;
        msg.vByteBody = rpc.toByteArray("UTF8");
        return msg;
    }

    /**
     * The whole MSG is wrapped as command 9095 and dispatched as coming from this device, and
     * dispatch must report it handled.
     */
    private static void send(Device watch, MSG msg) {
        assertTrue(CommandDispatcher.getInstance().dispatch(new TwsMsg(9095, msg.toByteArray("UTF8")), watch));
    }

    /** The watch's next reply: its header and the decoded MSG_RPC. */
    private static MSG reply(Device watch, int index) {
        // index counts every reply so far, so callers pass received().size() taken before sending.
        // await blocks until that slot is filled.
        await(() -> watch.received().size() > index);
        TwsMsg received = watch.received().get(index);
        assertEquals(9094, received.cmd());
        MSG msg = new MSG();
        msg.readFrom(received.getInputStreamUTF8());
        // Every reply must carry orientation 3, against 2 on the requests.
        assertEquals(3, msg.stMsgHeader.stOrientation);
        return msg;
    }

    private static MSG_RPC rpc(MSG msg) {
        // The body is decoded on its own with UTF8 server encoding, matching request().
        JceInputStream in = new JceInputStream(msg.vByteBody);
        in.setServerEncoding("UTF8");
        MSG_RPC rpc = new MSG_RPC();
        rpc.readFrom(in);
        return rpc;
    }

    private static Device connectedWatch() {
        // The bind is mapped and the user signed in before the device counts as connected, so
        // requests can reach the bound service.
        Host.mapServiceBind();
        Host.signIn(OPEN_ID);
        Device watch = new Device("ALVALIN_HYPE_1");
        DevMgr.getInstance().setConnectedDev(watch);
        return watch;
    }

    private static String json(Object request) {
        return new Gson().toJson(request);
    }

    /**
     * Sends one well-formed request (type 2, orientation 2, 10 s timeout). It expects success,
     * eState 7, with the same method echoed, and returns the output string.
     */
    private static String call(Device watch, int method, String in) {
        int index = watch.received().size();
        send(watch, request(method, in, 2, 2, 10000));
        MSG reply = reply(watch, index);
        assertEquals(7, reply.stMsgHeader.eState);
        MSG_RPC rpc = rpc(reply);
        assertEquals(method, rpc.eMethod);
        return rpc.stOutParams.sStr;
    }

    @Test
    public void everyRpcMethodIsAnsweredByTheBackendThroughTheBoundService() throws Exception {
        Device watch = connectedWatch();
        QueryAuthReq device = new QueryAuthReq("watch", "hype", "HY-1", OPEN_ID, "AA:BB");
        // Method 200 answers with a scan URL on the backend, and 205 confirms the session. The
        // later 201 query then answers resultCode 0.
        assertTrue(call(watch, 200, json(device)).contains("\"ScanUrl\":\"" + Host.BACKEND.url()));
        assertTrue(call(watch, 205, "{\"sessionid\":\"sessionid\"}").contains("\"resultCode\":0"));
        assertTrue(call(watch, 201, json(device)).contains("\"resultCode\":0"));

        // A fresh 1024-bit RSA public key, in base64, goes in the pull request, and the backend
        // must return three codes.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String key = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT);
        PullCodesReq pull = new PullCodesReq("watch", "hype", "HY-1", OPEN_ID, "AA:BB", key);
        PullCodesRsp codes = new Gson().fromJson(call(watch, 202, json(pull)), PullCodesRsp.class);
        assertEquals(0, codes.resultCode);
        assertEquals(3, codes.PayCodes.size());

        ReportDiscardedCodesReq report = new ReportDiscardedCodesReq("watch", "hype", "HY-1", OPEN_ID, "AA:BB", 4);
        assertTrue(call(watch, 203, json(report)).contains("discarded 4"));
        // Method 206 takes no input and answers with the signed-in open id.
        assertEquals(OPEN_ID, call(watch, 206, null));
        // Method 204 deauthorizes, so the 201 query after it answers -1.
        assertTrue(call(watch, 204, json(device)).contains("\"resultCode\":0"));
        assertTrue(call(watch, 201, json(device)).contains("\"resultCode\":-1"));
    }

    @Test
    public void unknownMethodsMissingParamsAndBadHeadersAreAnsweredOrIgnored() {
        Device watch = connectedWatch();
        // An unknown method (999) is answered with eState 3, and method 201 without params with
        // eState 5.
        send(watch, request(999, "{}", 2, 2, 10000));
        assertEquals(3, reply(watch, 0).stMsgHeader.eState);
        send(watch, request(201, null, 2, 2, 10000));
        assertEquals(5, reply(watch, 1).stMsgHeader.eState);

        // These three have a wrong orientation (1) or header type (3 or 1) and must get no reply.
        // The valid 201 after them is therefore reply index 2, and two more simulated seconds
        // bring no fourth reply.
        send(watch, request(206, null, 2, 1, 10000));
        send(watch, request(206, null, 3, 2, 10000));
        send(watch, request(206, null, 1, 2, 10000));
        send(watch, request(201, null, 2, 2, 10000));
        assertEquals(201, rpc(reply(watch, 2)).eMethod);
        Host.pass(Duration.ofSeconds(2));
        assertEquals(3, watch.received().size());
    }

    @Test
    public void weChatLoginIsAnsweredAfterTheSignInOrItsCancel() {
        Device watch = connectedWatch();
        // Method 207 stays unanswered while AccountManager has a WeChat auth pending. Confirming
        // answers eState 7, cancelling answers 6, and the 60 s timeout leaves room for both.
        send(watch, request(207, null, 2, 2, 60000));
        await(() -> AccountManager.getInstance().isWechatAuthPending());
        AccountManager.getInstance().confirmWechatAuth(OPEN_ID);
        assertEquals(7, reply(watch, 0).stMsgHeader.eState);

        send(watch, request(207, null, 2, 2, 60000));
        await(() -> AccountManager.getInstance().isWechatAuthPending());
        AccountManager.getInstance().cancelWechatAuth();
        assertEquals(6, reply(watch, 1).stMsgHeader.eState);
    }

    @Test
    public void aReplyIsResentWhileTheWatchIsAwayUntilItsDeadline() {
        Device watch = connectedWatch();
        // The watch goes away right after connecting, so neither reply can be delivered yet.
        DevMgr.getInstance().setConnectedDev(null);
        // Two requests, with 8 s and 1 s deadlines. Once the clock is 2 s past, only the 8 s reply
        // is still within its deadline, so on reconnect it alone arrives and no second one
        // follows.
        send(watch, request(206, null, 2, 2, 8000));
        send(watch, request(206, null, 2, 2, 1000));
        long later = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > later);
        DevMgr.getInstance().setConnectedDev(watch);
        assertEquals(8000, reply(watch, 0).stMsgHeader.lTimeoutMillis);
        Host.pass(Duration.ofSeconds(2));
        assertEquals(1, watch.received().size());
    }

    @Test
    public void aFailedOrLateBindAbandonsTheRequestAndAnIdleServiceIsUnbound() throws Exception {
        Device watch = connectedWatch();
        send(watch, request(206, null, 2, 2, 60000));
        // The shadow clock advances 100 ms per step, up to 40 steps (4 s), with a 20 ms sleep so
        // other threads run, until a reply appears. The first request must be abandoned with
        // eState 2.
        for (int i = 0; i < 40 && watch.received().isEmpty(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("no connection within 25 tries", 2, reply(watch, 0).stMsgHeader.eState);
        // A second request then succeeds, eState 7.
        send(watch, request(206, null, 2, 2, 60000));
        assertEquals(7, reply(watch, 1).stMsgHeader.eState);
        Thread.sleep(200);
        // After 121 idle simulated seconds the service is expected to be unbound.
        Host.pass(Duration.ofSeconds(121));
        await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());

        // Robolectric makes bindService fail for an action declared unbindable, so this request
        // must be answered with eState 2.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.target.cmd.service");
        send(watch, request(206, null, 2, 2, 60000));
        assertEquals(2, reply(watch, 2).stMsgHeader.eState);
    }

    @Test
    public void aConnectedHype1WatchGetsTheTwsPathBack() {
        // The handler is cleared, then a PACE_HENGSHAN device connects and the connection is
        // broadcast. WatchWeChatHandlerImpl must be installed, with WeChat pay not opened.
        WeChatPayManager.getInstance().setImpl(null);
        DevMgr.getInstance().setConnectedDev(new Device("PACE_HENGSHAN"));
        Host.broadcastConnected();
        await(() -> WeChatPayManager.getInstance().getImpl() != null);
        assertSame(WatchWeChatHandlerImpl.getInstance(), WeChatPayManager.getInstance().getImpl());
        assertFalse(WeChatPayManager.getInstance().isWeChatPayOpened());
    }
}
