/*
 * Tests HttpTransport against a local HttpServer. The server records each request's method, path,
 * raw query, body and headers in seen. It answers every request with the same fixed JSON. The
 * tests cover form and query encoding, reading the response by key, and what an unreachable server
 * leaves behind.
 */
package com.quadatec.accountauthsdk.transport;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {
    /**
     * Written by the server's handler thread and read by the test thread, hence a concurrent map.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<String, String>();
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the OS for a free port; url is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.put("method", ex.getRequestMethod());
            seen.put("path", ex.getRequestURI().getPath());
            // String.valueOf turns an absent query or header into the text "null" instead of
            // putting null into the map.
            seen.put("query", String.valueOf(ex.getRequestURI().getRawQuery()));
            seen.put("body", new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            seen.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            seen.put("ua", String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
            seen.put("host", String.valueOf(ex.getRequestHeaders().getFirst("Host")));
            // Fixed reply: status 0, error_code 1006 and a result object, which
            // theResponseIsReadByKeyAndMissingKeysGiveNull reads key by key.
            byte[] body = "{\"status\":0,\"error_code\":1006,\"result\":{\"letv_uid\":\"u1\"}}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HttpTransport transport() {
        HttpTransport t = new HttpTransport(url + "/oauthopen/x", Arrays.asList("sso.example"), "sso.example");
        t.setUA("tv-ua/1");
        t.setHost("sso.example");
        // A space and an ampersand test form encoding: "a b&c" must arrive as a+b%26c, and the
        // non-ASCII nick as its UTF-8 bytes %E4%B8%AD.
        t.setParam("client_id", "a b&c");
        t.setParam("nick", "\u4e2d");
        return t;
    }

    @Test
    public void postSendsAFormAndGetAQuery() {
        HttpTransport t = transport();
        t.doPost();
        assertEquals("POST", seen.get("method"));
        assertEquals("client_id=a+b%26c&nick=%E4%B8%AD", seen.get("body"));
        assertTrue(seen.get("type"), seen.get("type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("tv-ua/1", seen.get("ua"));
        assertEquals("sso.example", seen.get("host"));
        // A fresh transport for GET: the same parameters go into the query string and the body
        // stays empty.
        transport().doGet();
        assertEquals("GET", seen.get("method"));
        assertEquals("client_id=a+b%26c&nick=%E4%B8%AD", seen.get("query"));
        assertEquals("", seen.get("body"));
    }

    @Test
    public void theResponseIsReadByKeyAndMissingKeysGiveNull() {
        // The runner takes its base address from this property, so its request reaches the local
        // server at /oauthopen/accesstoken.
        System.setProperty("persist.letv.apiUrl", url); // BaseRunner.SERVICE_ADDR_KEY
        try {
            GetAccessTokenRunner r = new GetAccessTokenRunner(RuntimeEnvironment.getApplication());
            r.doWork();
            assertEquals("/oauthopen/accesstoken", seen.get("path"));
            assertEquals("0", r.mTransport.getStrResponse("status"));
            assertEquals("u1", r.mTransport.getJSONObjResponse("result").optString("letv_uid"));
            assertNull(r.mTransport.getStrResponse("code"));
            // The reply has no result code or message fields, giving -1 and null, while the error
            // code 1006 is read from the body.
            assertEquals(-1, r.getResultCode());
            assertNull(r.getMessage());
            assertEquals(1006, r.getErrorCode());
        } finally {
            System.clearProperty("persist.letv.apiUrl");
        }
    }

    @Test
    public void aFailedConnectionLeavesAnEmptyResponse() {
        // Stopped first, so the connection is refused.
        server.stop(0);
        HttpTransport t = transport();
        t.doPost();
        assertEquals("", t.getResponseStr());
        assertNull(t.getStrResponse("status"));
        assertNull(t.getJSONObjResponse("result"));
        assertFalse(t.getBooleanResponse("result"));
        // A URL whose host contains a space fails too and likewise leaves an empty response
        // string.
        t = new HttpTransport("http://bad host", Arrays.asList("sso.example"), "sso.example");
        t.doGet();
        assertEquals("", t.getResponseStr());
    }
}
