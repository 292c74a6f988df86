// Stand-in for the pay backend server that ServerApi talks to, written for this project's runs and
// tests. It keeps all state in memory and listens on the loopback interface only.
package paybackend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import wechatpay.*;

public class PayBackendServer {

    static final int OK = 0;
    static final int NOT_AUTHORIZED = -1;
    static final int BAD_PARAMS = -108;
    static final int CODE_LENGTH = 18;
    static final int CODES_PER_PULL = 18;
    static final int CODES_PER_CHUNK = 6;
    static final long VALID_PERIOD_MS = 24L * 60 * 60 * 1000;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    // Guarded by "this": pending sessions (newest last), authorized open id + SN keys, discard counts.
    private final Deque<String[]> pending = new ArrayDeque<>();
    private final Set<String> authorized = new HashSet<>();
    private final Map<String, Integer> discarded = new HashMap<>();

    public static PayBackendServer start(int port) throws IOException {
        PayBackendServer s = new PayBackendServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newFixedThreadPool(4);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        System.out.println(start(port).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Class<?> type = requestType(path);
            if (type == null) {
                send(ex, 404, "{\"error\":\"not found\"}");
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "{\"error\":\"method not allowed\"}");
            } else {
                Object req = parse(readBody(ex.getRequestBody()), type);
                if (req == null) {
                    send(ex, 400, "{\"error\":\"bad json\"}");
                } else {
                    send(ex, 200, gson.toJson(answer(path, req)));
                }
            }
        } finally {
            ex.close();
        }
    }

    private Object parse(String body, Class<?> type) {
        try {
            return gson.fromJson(body, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static Class<?> requestType(String path) {
        switch (path) {
            case "/authurl": return AuthReq.class;
            case "/authconfirm": return AuthConfirmReq.class;
            case "/queryauth": return QueryAuthReq.class;
            case "/payqr": return PullCodesReq.class;
            case "/reportqr": return ReportDiscardedCodesReq.class;
            case "/cancelauth": return DeAuthReq.class;
            default: return null;
        }
    }

    private Object answer(String path, Object req) {
        switch (path) {
            case "/authurl": return authUrl((AuthReq) req);
            case "/authconfirm": return authConfirm((AuthConfirmReq) req);
            case "/queryauth": return queryAuth((QueryAuthReq) req);
            case "/payqr": return payQr((PullCodesReq) req);
            case "/reportqr": return reportQr((ReportDiscardedCodesReq) req);
            default: return cancelAuth((DeAuthReq) req);
        }
    }

    private synchronized AuthRsp authUrl(AuthReq req) {
        if (isEmpty(req.sWeChatOpenID)) {
            return new AuthRsp(BAD_PARAMS, "missing open id", "");
        }
        String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        pending.addLast(new String[] {session, key(req.sWeChatOpenID, req.sSN)});
        return new AuthRsp(OK, "pending", url() + "/scan?session=" + session);
    }

    private synchronized AuthRsp authConfirm(AuthConfirmReq req) {
        if (isEmpty(req.sessionid)) {
            return new AuthRsp(BAD_PARAMS, "missing sessionid", "");
        }
        String[] last = pending.pollLast();
        if (last == null) {
            return new AuthRsp(NOT_AUTHORIZED, "no pending authorization", "");
        }
        authorized.add(last[1]);
        return new AuthRsp(OK, "authorized", "");
    }

    private synchronized QueryAuthRsq queryAuth(QueryAuthReq req) {
        if (isEmpty(req.sWeChatOpenID)) {
            return new QueryAuthRsq(BAD_PARAMS, "missing open id");
        }
        boolean ok = authorized.contains(key(req.sWeChatOpenID, req.sSN));
        return new QueryAuthRsq(ok ? OK : NOT_AUTHORIZED, ok ? "authorized" : "not authorized");
    }

    private PullCodesRsp payQr(PullCodesReq req) {
        if (isEmpty(req.sWeChatOpenID)) {
            return new PullCodesRsp(BAD_PARAMS, "missing open id", null, 0);
        }
        PublicKey key;
        try {
            byte[] der = Base64.getMimeDecoder().decode(req.sRSAPubKey);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            return new PullCodesRsp(BAD_PARAMS, "bad public key", null, 0);
        }
        synchronized (this) {
            if (!authorized.contains(key(req.sWeChatOpenID, req.sSN))) {
                return new PullCodesRsp(NOT_AUTHORIZED, "not authorized", null, 0);
            }
        }
        // PKCS#1 v1.5 takes at most (modulus bytes - 11) per block; smaller keys get fewer codes a chunk.
        int maxBytes = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8 - 11;
        int perChunk = Math.min(CODES_PER_CHUNK, maxBytes / CODE_LENGTH);
        if (perChunk < 1) {
            return new PullCodesRsp(BAD_PARAMS, "public key too small", null, 0);
        }
        ArrayList<String> chunks = new ArrayList<>();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            for (int done = 0; done < CODES_PER_PULL; done += perChunk) {
                StringBuilder plain = new StringBuilder();
                for (int i = done; i < Math.min(done + perChunk, CODES_PER_PULL); i++) {
                    plain.append(newCode());
                }
                byte[] enc = cipher.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8));
                chunks.add(Base64.getEncoder().encodeToString(enc));
            }
        } catch (Exception e) {
            return new PullCodesRsp(BAD_PARAMS, "encryption failed: " + e, null, 0);
        }
        return new PullCodesRsp(OK, "", chunks, VALID_PERIOD_MS);
    }

    private synchronized ReportDiscardedCodeRsp reportQr(ReportDiscardedCodesReq req) {
        if (isEmpty(req.sWeChatOpenID)) {
            return new ReportDiscardedCodeRsp(BAD_PARAMS, "missing open id");
        }
        int total = discarded.merge(req.sWeChatOpenID, Math.max(0, req.iInvalidCodeCount), Integer::sum);
        return new ReportDiscardedCodeRsp(OK, "discarded " + total);
    }

    private synchronized DeAuthRsp cancelAuth(DeAuthReq req) {
        if (isEmpty(req.sWeChatOpenID)) {
            return new DeAuthRsp(BAD_PARAMS, "missing open id");
        }
        String k = key(req.sWeChatOpenID, req.sSN);
        authorized.remove(k);
        pending.removeIf(p -> p[1].equals(k));
        return new DeAuthRsp(OK, "cancelled");
    }

    private String newCode() {
        // Pay codes look like "1" followed by 17 digits.
        StringBuilder sb = new StringBuilder("1");
        while (sb.length() < CODE_LENGTH) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    private static String key(String openId, String sn) {
        return openId + "\n" + (sn == null ? "" : sn);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
