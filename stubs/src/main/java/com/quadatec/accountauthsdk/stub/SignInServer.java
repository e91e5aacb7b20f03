/*
 * Serves three token endpoints on a loopback port picked by the system. accesstoken and
 * refreshtoken each remove their code or refresh token, so it works once, and hand the user a new
 * numbered token pair from issue. userbasic only looks up the access token and returns the
 * nickname with four avatar paths. Parameters come from the query for GET and from the body for
 * any other method.
 */
package com.quadatec.accountauthsdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the account sign-in server: /oauthopen/accesstoken (code -> tokens),
 * /oauthopen/refreshtoken (refresh token -> new tokens) and /oauthopen/userbasic (access token ->
 * profile), on 127.0.0.1. Success is status 1 with "result"; an unknown code or token is status 0
 * with error_code 1002 (code) or 1006 (token).
 */
public class SignInServer {
    private final HttpServer mServer;
    private final Map<String, String[]> mCodes = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String[]> mAccess = new ConcurrentHashMap<String, String[]>();
    private final Map<String, String[]> mRefresh = new ConcurrentHashMap<String, String[]>();
    private int mIssued;

    public SignInServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/oauthopen/", this::handle);
        mServer.start();
    }

    /** The address to set as the SDK's service address. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** An auth code the account app handed out for this user. */
    public void addCode(String code, String uid, String nickname) {
        mCodes.put(code, new String[] { uid, nickname });
    }

    /** Issues tokens for the user: {access_token, refresh_token}. */
    public synchronized String[] issue(String uid, String nickname) {
        mIssued++;
        String[] user = { uid, nickname };
        String[] tokens = { "at" + mIssued + "-" + uid, "rt" + mIssued + "-" + uid };
        mAccess.put(tokens[0], user);
        mRefresh.put(tokens[1], user);
        return tokens;
    }

    /** The access token is no longer accepted (userbasic answers 1006). */
    public void expire(String accessToken) {
        mAccess.remove(accessToken);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String query = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery()
                : new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        Map<String, String> p = parse(query);
        String path = ex.getRequestURI().getPath();
        JSONObject out = new JSONObject();
        try {
            String[] user = null;
            int error = 1006;
            if (path.endsWith("/accesstoken")) {
                user = mCodes.remove(p.getOrDefault("code", ""));
                error = 1002;
            } else if (path.endsWith("/refreshtoken")) {
                user = mRefresh.remove(p.getOrDefault("refreshtoken", ""));
            } else if (path.endsWith("/userbasic")) {
                user = mAccess.get(p.getOrDefault("access_token", ""));
            }
            if (user == null) {
                out.put("status", 0).put("error_code", error);
            } else {
                JSONObject result = new JSONObject().put("letv_uid", user[0]);
                if (path.endsWith("/userbasic")) {
                    result.put("nickname", user[1]);
                    for (String size : new String[] { "300", "200", "70", "50" }) {
                        result.put("file_" + size + "*" + size, "/avatar/" + user[0] + "_" + size + ".png");
                    }
                } else {
                    String[] tokens = issue(user[0], user[1]);
                    result.put("access_token", tokens[0]).put("refresh_token", tokens[1]);
                }
                out.put("status", 1).put("result", result);
            }
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        byte[] body = out.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parse(String query) throws java.io.IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (query == null) return p;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }
}
