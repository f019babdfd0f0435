package com.zaldeto.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.common.CommonTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import fi.iki.elonen.NanoHTTPD;

/**
 * The error paths of a JSON request through HttpExecutor, and its answer cache. The loopback
 * server answers by path.
 */
public class HttpExecutorTest extends CommonTestSupport {

    private NanoHTTPD server;
    /**
     * Counts only requests whose body parsed; the cache test compares it.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; getListeningPort reports it.
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    // The body must be parsed before getParms can return its fields; a parse
                    // failure answers 400 and is not counted.
                    session.parseBody(new HashMap<String, String>());
                } catch (Exception e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
                }
                String uri = session.getUri();
                hits.incrementAndGet();
                // HTTP 200 with a non-zero status in the body; the test expects a failure carrying
                // 30001 and the msg as reason.
                if (uri.endsWith("/denied")) {
                    return newFixedLengthResponse(Response.Status.OK, "application/json",
                            "{\"status\":30001,\"msg\":\"not allowed\"}");
                }
                // HTTP 500; the test expects failure status 1.
                if (uri.endsWith("/broken")) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "oops");
                }
                // A body that is not JSON; the test expects status 20002 with the data-format
                // reason.
                if (uri.endsWith("/garbled")) {
                    return newFixedLengthResponse(Response.Status.OK, "application/json", "<html>not json");
                }
                // Any other path succeeds with status 0 and echoes the name field, e.g. "hello
                // cached".
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"status\":0,\"msg\":\"hello " + session.getParms().get("name") + "\"}");
            }
        };
        // The true flag runs the server threads as daemons.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the listener got: the result, or the failure. */
    private static class Outcome {
        HttpBaseResult result;
        HttpBaseFailedResult failure;
    }

    private Outcome send(String path, String body) {
        return send(new HttpRequest("http://127.0.0.1:" + server.getListeningPort() + path), body);
    }

    private Outcome send(HttpRequest request, String body) {
        final Outcome outcome = new Outcome();
        request.setListener(new HttpResponseListener<HttpBaseResult>(HttpBaseResult.class,
                new HttpResponseListener.ResponseCallback<HttpBaseResult>() {
                    @Override
                    public void onSuccessResponse(HttpBaseResult response) {
                        outcome.result = response;
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failure) {
                        outcome.failure = failure;
                    }
                }));
        request.setPolicy(new JsonResultParser<>(HttpBaseResult.class));
        // execute must accept the request; the wait then ends on whichever callback fires first.
        assertTrue(HttpExecutor.getInstance(RuntimeEnvironment.getApplication()).execute(request, body));
        await(() -> outcome.result != null || outcome.failure != null);
        return outcome;
    }

    @Test
    public void serverRefusalHttpErrorAndMalformedBodyReachFailure() {
        HttpBaseFailedResult denied = send("/api/denied", "{}").failure;
        assertEquals(30001, denied.getStatusCode());
        assertEquals("not allowed", denied.getReason());

        HttpBaseFailedResult broken = send("/api/broken", "{}").failure;
        assertEquals(1, broken.getStatusCode());

        HttpBaseFailedResult garbled = send("/api/garbled", "{}").failure;
        assertEquals(20002, garbled.getStatusCode());
        assertEquals(HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR, garbled.getReason());
    }

    @Test
    public void cachedRequestIsAnsweredFromCacheUntilForcedToRefresh() {
        String url = "http://127.0.0.1:" + server.getListeningPort() + "/api/hello";
        // Two identical cached requests: the first reaches the server, the second is answered from
        // the cache, so both read "hello cached" while the count stays 1.
        for (int i = 0; i < 2; i++) {
            HttpRequest request = new HttpRequest(url);
            request.setCacheOptions(true, HttpRequest.TEN_MINUTES);
            assertEquals("hello cached", send(request, "{\"name\":\"cached\"}").result.msg);
        }
        assertEquals(1, hits.get());

        HttpRequest refresh = new HttpRequest(url);
        refresh.setCacheOptions(true, HttpRequest.TEN_MINUTES);
        // Forcing a refresh bypasses the cached answer and reaches the server, raising the count
        // to 2.
        refresh.setForceRefresh(true);
        send(refresh, "{\"name\":\"cached\"}");
        assertEquals(2, hits.get());
    }
}
