/*
 * Tests ServerApi's JSON calls against Host's backend and against failing backends: a missing
 * path, a closed port, and a local server that answers slowly or with HTML. The expected answers
 * are the backend's JSON passed through, resultCode -101 for HTTP and connection errors, and -104
 * for a timeout. An unreadable auth reply must close WeChatPayMainActivity with the toast
 * "exception -100". A separate test drives the client's first interceptor with proxy chains to
 * check that retries of concurrent calls stay independent.
 */
package com.alvalin.wechatpay.phoneside.network;

import static com.alvalin.wechatpay.phoneside.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alvalin.wechatpay.phoneside.Host;
import com.alvalin.wechatpay.phoneside.activity.WeChatPayMainActivity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import wechatpay.AuthRsp;

/** ServerApi's JSON over HTTP, and its answers when the backend fails. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    /**
     * Set only by brokenBackend. tearDown stops it with no delay before Host.reset.
     */
    private HttpServer broken;

    @After
    public void tearDown() throws Exception {
        if (broken != null) {
            broken.stop(0);
        }
        Host.reset();
    }

    /** A backend that answers /slow after 3.5 s and everything else with a body that is not JSON. */
    private String brokenBackend() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the returned URL.
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Four threads so a sleeping /slow request does not hold up other requests.
        broken.setExecutor(Executors.newFixedThreadPool(4));
        broken.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/slow")) {
                try {
                    // 3.5 s is longer than ServerApi waits, as the -104 test expects.
                    Thread.sleep(3500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Status 200 with an HTML body, so the HTTP exchange succeeds and only parsing the
            // JSON fails.
            byte[] body = "<html>not json</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        return "http://127.0.0.1:" + broken.getAddress().getPort();
    }

    @Test
    public void answersWithTheBackendsJson() {
        AuthRsp rsp = new Gson().fromJson(ServerApi.getInstance().getAuthUrl("{\"sWeChatOpenID\":\"open-api\",\"sSN\":\"S\"}"), AuthRsp.class);
        assertEquals(0, rsp.resultCode);
        assertTrue(rsp.ScanUrl.startsWith(Host.BACKEND.url()));
        // The backend answers -108 for a query about an SN with no authorization.
        assertTrue(ServerApi.getInstance().queryAuth("{\"sSN\":\"S\"}").contains("\"resultCode\":-108"));
    }

    @Test
    public void httpAndConnectionErrorsAnswerMinus101AndATimeoutMinus104() throws Exception {
        Host.pointServerApiAt(Host.BACKEND.url() + "/missing");
        assertEquals("{\"resultCode\":-101}", ServerApi.getInstance().getAuthUrl("{}"));
        // The socket is opened for a free port and closed again, so nothing listens there and the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Host.pointServerApiAt("http://127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals("{\"resultCode\":-101}", ServerApi.getInstance().getAuthUrl("{}"));
        Host.pointServerApiAt(brokenBackend() + "/slow");
        assertEquals("{\"resultCode\":-104}", ServerApi.getInstance().getAuthUrl("{}"));
    }

    /**
     * Builds an Interceptor.Chain through a dynamic proxy. request() returns the given request,
     * and every other method, in practice proceed, runs the callable.
     */
    private static Interceptor.Chain chain(Request request, Callable<Response> proceed) {
        return (Interceptor.Chain) Proxy.newProxyInstance(Interceptor.Chain.class.getClassLoader(), new Class<?>[] {Interceptor.Chain.class},
                (proxy, method, args) -> method.getName().equals("request") ? request : proceed.call());
    }

    @Test
    public void aCallThatSucceedsMeanwhileLeavesAnotherCallsRetriesAlone() throws Exception {
        // The client's first interceptor is taken as the retry one.
        Interceptor retry = ServerApi.getInstance().httpClient.interceptors().get(0);
        Request request = new Request.Builder().url(Host.BACKEND.url()).build();
        AtomicInteger attempts = new AtomicInteger();
        CountDownLatch otherCallDone = new CountDownLatch(1);
        // Every attempt on this thread throws. The second attempt waits until the other call has
        // succeeded, so that success happens in the middle of this call's retries.
        Thread failing = new Thread(() -> {
            try {
                retry.intercept(chain(request, () -> {
                    if (attempts.incrementAndGet() == 2) {
                        otherCallDone.await();
                    }
                    throw new IOException("refused");
                }));
            } catch (IOException expected) {
            }
        });
        failing.start();
        await(() -> attempts.get() == 2);
        // Succeeds while the failing call is parked on its second attempt.
        retry.intercept(chain(request, () -> new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()));
        otherCallDone.countDown();
        failing.join();
        // Six attempts in all means the other call's success did not cut this call's retries
        // short.
        assertEquals(6, attempts.get());
    }

    @Test
    public void anAuthReplyThatCannotBeReadClosesTheMainPageWithMinus100() throws Exception {
        // Every path on this backend answers HTML, so the auth reply the main page asks for cannot
        // be read.
        Host.pointServerApiAt(brokenBackend());
        Host.signIn("open-unreadable");
        Activity page = Robolectric.buildActivity(WeChatPayMainActivity.class).setup().get();
        await(page::isFinishing);
        assertEquals("exception -100", ShadowToast.getTextOfLatestToast());
    }
}
