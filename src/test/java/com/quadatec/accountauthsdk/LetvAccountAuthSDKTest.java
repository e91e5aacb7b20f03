/*
 * Robolectric tests that drive LetvAccountAuthSDK against a stub SignInServer. The server's URL is
 * put into a system property before each test. Every callback appends its arguments to the shared
 * list got. result(n) plays the host's part: it runs each service the SDK starts and idles the
 * main looper until the n-th result arrives. The helpers account and broadcast play the account
 * app's part. They insert a provider row and send the auth-code broadcast. setUp clears the SDK
 * singleton and its static callbacks so that each test gets an instance bound to its own activity.
 */
package com.quadatec.accountauthsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quadatec.accountauthsdk.stub.SignInServer;
import com.quadatec.t2.account.UserInfoProvider;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetvAccountAuthSDKTest {
    /**
     * Passed to every SDK call; the first test shows that an empty secret is answered with 20108
     * instead.
     */
    private static final String APPID = "app1", SECRET = "secret1";
    /**
     * Each callback adds one array of its arguments, and result(n) reads the n-th one; the
     * concurrent list lets the test thread check its size while a callback appends.
     */
    private final List<Object[]> got = new CopyOnWriteArrayList<Object[]>();
    private final LetvAccountAuthSDK.GetAccessTokenCallback tokenCb = (c, u, a, r) -> got.add(new Object[] { c, u, a, r });
    /**
     * The info map is copied, so the recorded array keeps the values as they were at callback time
     * even if the SDK reuses its map.
     */
    private final LetvAccountAuthSDK.GetUserInfoCallback infoCb = (c, m) -> got.add(new Object[] { c, new HashMap<String, Object>(m) });
    private Activity game;
    private SignInServer server;
    private LetvAccountAuthSDK sdk;
    private UserInfoProvider provider;
    /**
     * Reusing a single service for every intent is what
     * oneServiceKeepsRefreshAndUserInfoResultsApart needs to show that results don't cross between
     * calls.
     */
    private GetUserInfoService one; // when set, handles every started intent

    @Before
    public void setUp() throws Exception {
        server = new SignInServer();
        // Set before the SDK is created or called, so its requests go to this test's stub server.
        System.setProperty("persist.letv.apiUrl", server.url()); // BaseRunner.SERVICE_ADDR_KEY
        // The singleton and static callbacks outlive a test in the same JVM; clearing them makes
        // getInstance below build a fresh SDK on this test's activity.
        Field f = LetvAccountAuthSDK.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        LetvAccountAuthSDK.mRefreshTokenCallback = null;
        LetvAccountAuthSDK.mGetUserInfoCallback = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = LetvAccountAuthSDK.getInstance(game);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so the stub's address doesn't leak into later test classes, which set their own
        // value.
        System.clearProperty("persist.letv.apiUrl");
    }

    /** The account app's part: a provider row, then (when broadcast) the auth-code broadcast. */
    private void account(String uid, String code, String appid) {
        // Registered lazily once per test; later calls only add rows, and the last row inserted is
        // the one the SDK acts on (see the appid "other" case).
        if (provider == null) provider = Robolectric.setupContentProvider(UserInfoProvider.class, UserInfoProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("uid", uid);
        row.put("nick_name", "Ann");
        row.put("letvaccount_auth_code", code);
        row.put("letvaccount_auth_appid", appid);
        game.getContentResolver().insert(Utils.CONTENT_URI, row);
    }

    private void broadcast(Boolean success, int errorcode) {
        Intent i = new Intent(AccountAuthSdkReceiver.ACTION_SEND_AUTHCODE);
        // Extras are only put when given, so null success and errorcode 0 test how the receiver
        // handles missing extras.
        if (success != null) i.putExtra(AccountAuthSdkReceiver.KEY_AUTHCODE_SUCCESS, success.booleanValue());
        if (errorcode != 0) i.putExtra(AccountAuthSdkReceiver.KEY_AUTHCODE_ERRORCODE, errorcode);
        game.sendBroadcast(i);
    }

    /** The host's part: runs the services the SDK starts and the main looper until n results came. */
    private Object[] result(int n) throws InterruptedException {
        // At most 1000 rounds of about 10 ms, roughly ten seconds, before the count assertion
        // fails.
        for (int i = 0; i < 1000 && got.size() < n; i++) {
            // Drains every started service intent; without one, each intent gets a newly created
            // GetUserInfoService run through startCommand.
            for (Intent s; (s = shadowOf(game.getApplication()).getNextStartedService()) != null;)
                if (one != null) one.onHandleIntent(s);
                else Robolectric.buildService(GetUserInfoService.class, s).create().startCommand(0, 1);
            // Runs callbacks posted to the main thread, where the SDK may deliver its results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly n results: a surplus callback fails the test as surely as a missing one.
        assertEquals(n, got.size());
        return got.get(n - 1);
    }

    @Test
    public void getAuthTokenExchangesTheBroadcastCode() throws Exception {
        sdk.GetAuthToken(APPID, "", tokenCb);
        assertEquals(20108, result(1)[0]);
        sdk.GetAuthToken(APPID, SECRET, tokenCb);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(APPID, started.getStringExtra(LetvAccountAuthSDK.KEY_AUTHSDK_APP_ID));
        // An instance obtained from an activity starts the account activity without NEW_TASK;
        // compare the application-context case in getAuthCodeReportsTheCodeOrTheFailure.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The server must know code c1 and the provider row must carry it before the broadcast,
        // because the SDK exchanges the code it reads from the row.
        server.addCode("c1", "u1", "Ann");
        account("u1", "c1", APPID);
        broadcast(null, 0);
        Object[] r = result(2);
        assertEquals(0, r[0]);
        assertEquals("u1", r[1]);
        // Token values come from the stub, so only their presence is checked.
        assertTrue(((String) r[2]).length() > 0 && ((String) r[3]).length() > 0);
    }

    @Test
    public void getAuthCodeReportsTheCodeOrTheFailure() throws Exception {
        LetvAccountAuthSDK.GetAuthCodeCallback cb = (c, code) -> got.add(new Object[] { c, code });
        Field f = LetvAccountAuthSDK.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        sdk = LetvAccountAuthSDK.getInstance(game.getApplication()); // first had from a non-activity context
        sdk.GetAuthCode(APPID, SECRET, cb);
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        account("u1", "c9", APPID);
        broadcast(true, 0);
        assertArrayEquals(new Object[] { 0, "c9" }, result(1));
        broadcast(false, 0);
        assertArrayEquals(new Object[] { 20104, "" }, result(2));
        broadcast(false, 20103);
        assertArrayEquals(new Object[] { 20103, "" }, result(3));
        // The success broadcast now meets a row whose appid differs from APPID, and the answer is
        // 20104 with an empty code.
        account("u1", "c9", "other"); // the last row wins
        broadcast(true, 0);
        assertArrayEquals(new Object[] { 20104, "" }, result(4));
    }

    @Test
    public void getAccessTokenExchangesACode() throws Exception {
        server.addCode("c2", "u2", "Bob");
        sdk.GetAccessToken(APPID, SECRET, tokenCb, "c2");
        Object[] r = result(1);
        assertEquals(0, r[0]);
        assertEquals("u2", r[1]);
        sdk.GetAccessToken(APPID, SECRET, tokenCb, "unknown");
        // An unknown code gives 20105 and empty strings in all three token fields.
        assertArrayEquals(new Object[] { 20105, "", "", "" }, result(2));
    }

    @Test
    public void getUserInfoReturnsTheUserAndSavesTheRecord() throws Exception {
        String[] t = server.issue("u3", "Cy");
        sdk.GetUserInfo(APPID, SECRET, infoCb, "u3", t[0], t[1]);
        HashMap<?, ?> user = (HashMap<?, ?>) result(1)[1];
        assertEquals(0, got.get(0)[0]);
        assertEquals("u3", user.get("letv_uid"));
        assertEquals("Cy", user.get("nickname"));
        assertEquals(t[0], user.get("access_token"));
        assertEquals("/avatar/u3_50.png", user.get("file_50*50"));
        // Seven keys in all, including access_token and the 50*50 avatar path built from the uid.
        assertEquals(7, user.size());
        String record = ConfigureManager.getInstance().loadAccountRecords(game);
        // The saved record holds the uid and the refresh token t[1], which later refreshes need.
        assertTrue(record, record.contains("\"userid\":\"u3\"") && record.contains(t[1]));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        String[] t = server.issue("u4", "Di");
        // The expired access token makes the SDK refresh with t[1] and retry; the new token
        // differs from t[0] and has the stub's "at" prefix.
        server.expire(t[0]);
        sdk.GetUserInfo(APPID, SECRET, infoCb, "u4", t[0], t[1]);
        Object[] r = result(1);
        assertEquals(0, r[0]);
        String token = (String) ((HashMap<?, ?>) r[1]).get("access_token");
        assertTrue(token, token.startsWith("at") && !token.equals(t[0]));
    }

    @Test
    public void oneServiceKeepsRefreshAndUserInfoResultsApart() throws Exception {
        // The one service instance handles both the refresh and the user-info intents, so each
        // result must reach its own callback.
        one = Robolectric.buildService(GetUserInfoService.class).create().get();
        String[] a = server.issue("u5", "Ed"), b = server.issue("u4", "Di");
        sdk.RefreshAccessToken(APPID, SECRET, tokenCb, a[1], "u5");
        assertEquals("u5", result(1)[1]);
        server.expire(b[0]);
        sdk.GetUserInfo(APPID, SECRET, infoCb, "u4", b[0], b[1]);
        assertEquals("Di", ((HashMap<?, ?>) result(2)[1]).get("nickname"));
        // The earlier retry already spent b[1], so the refresh fails and the callback gets 20105
        // with an empty nickname.
        sdk.GetUserInfo(APPID, SECRET, infoCb, "u4", b[0], b[1]); // expired, and the refresh token is spent
        Object[] r = result(3);
        assertEquals(20105, r[0]);
        assertEquals("", ((HashMap<?, ?>) r[1]).get("nickname"));
    }

    @Test
    public void refreshAccessTokenGivesNewTokens() throws Exception {
        String[] t = server.issue("u5", "Ed");
        sdk.RefreshAccessToken(APPID, SECRET, tokenCb, t[1], "u5");
        Object[] r = result(1);
        assertEquals(0, r[0]);
        assertEquals("u5", r[1]);
        assertNotEquals(t[0], r[2]);
        // Refresh tokens are single-use at the stub, so a reused one gives 20105 with empty
        // fields.
        sdk.RefreshAccessToken(APPID, SECRET, tokenCb, t[1], "u5"); // already used
        assertArrayEquals(new Object[] { 20105, "", "", "" }, result(2));
    }

    @Test
    public void startCheckAuthAccountComparesTheSystemUid() throws Exception {
        String[] t = server.issue("u6", "Fay");
        // A saved account record with no provider row yet gives 20109; after the row exists, a
        // different uid gives 20102 and the matching uid gives the saved user.
        ConfigureManager.getInstance().saveAccountRecord(game, "u6", t[0], t[1], "Fay");
        sdk.StartCheckAuthAccount(APPID, SECRET, infoCb, "u6");
        assertEquals(20109, result(1)[0]);
        account("u6", "c6", APPID);
        sdk.StartCheckAuthAccount(APPID, SECRET, infoCb, "u7");
        assertEquals(20102, result(2)[0]);
        sdk.StartCheckAuthAccount(APPID, SECRET, infoCb, "u6");
        Object[] r = result(3);
        assertEquals(0, r[0]);
        assertEquals("Fay", ((HashMap<?, ?>) r[1]).get("nickname"));
    }

    @Test
    public void systemAccountStateFollowsTheProvider() {
        assertFalse(sdk.GetSystemAccountState());
        account("u8", "c8", APPID);
        assertTrue(sdk.GetSystemAccountState());
    }

    @Test
    public void noNetworkGives20101() throws Exception {
        // No active network: the call ends with 20101 without a user result.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String[] t = server.issue("u9", "Gil");
        sdk.GetUserInfo(APPID, SECRET, infoCb, "u9", t[0], t[1]);
        assertEquals(20101, result(1)[0]);
    }
}
