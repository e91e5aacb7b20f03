package com.quadatec.accountauthsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.quadatec.accountauthsdk.stub.SignInServer;
import com.quadatec.t2.account.UserInfoProvider;

import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game signs in through the SDK. This program also plays the account app (it fills the provider
 * and sends the auth-code broadcast) and the host (it runs the service the SDK starts), against the
 * stand-in sign-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInExample {
    private final CopyOnWriteArrayList<String> results = new CopyOnWriteArrayList<String>();
    private Activity game;

    @Test
    public void signIn() throws Exception {
        SignInServer server = new SignInServer();
        System.setProperty("persist.letv.apiUrl", server.url()); // BaseRunner.SERVICE_ADDR_KEY
        Robolectric.setupContentProvider(UserInfoProvider.class, UserInfoProvider.AUTHORITY);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LetvAccountAuthSDK sdk = LetvAccountAuthSDK.getInstance(game);
        System.out.println("system account before sign-in: " + sdk.GetSystemAccountState());

        // The game asks for tokens; the SDK opens the account app.
        final String[] tokens = new String[3];
        sdk.GetAuthToken("demo-app", "demo-secret", (code, uid, access, refresh) -> {
            tokens[0] = uid;
            tokens[1] = access;
            tokens[2] = refresh;
            results.add("GetAuthToken: code=" + code + " uid=" + uid + " access=" + access + " refresh=" + refresh);
        });
        Intent open = shadowOf(game).getNextStartedActivity();
        System.out.println("account app opened: " + open.getComponent().getClassName()
                + " appid=" + open.getStringExtra(LetvAccountAuthSDK.KEY_AUTHSDK_APP_ID));

        // The account app: the user signs in, it gets a code, fills its provider and broadcasts.
        server.addCode("code-42", "10001", "Ann");
        ContentValues row = new ContentValues();
        row.put("uid", "10001");
        row.put("nick_name", "Ann");
        row.put("letvaccount_auth_code", "code-42");
        row.put("letvaccount_auth_appid", open.getStringExtra(LetvAccountAuthSDK.KEY_AUTHSDK_APP_ID));
        game.getContentResolver().insert(Utils.CONTENT_URI, row);
        game.sendBroadcast(new Intent(AccountAuthSdkReceiver.ACTION_SEND_AUTHCODE)
                .putExtra(AccountAuthSdkReceiver.KEY_AUTHCODE_SUCCESS, true));
        await(1);

        sdk.GetUserInfo("demo-app", "demo-secret",
                (code, user) -> results.add("GetUserInfo: code=" + code + " user=" + user),
                tokens[0], tokens[1], tokens[2]);
        await(2);
        System.out.println("saved record: " + ConfigureManager.getInstance().loadAccountRecords(game));

        sdk.StartCheckAuthAccount("demo-app", "demo-secret",
                (code, user) -> results.add("StartCheckAuthAccount: code=" + code + " nickname=" + user.get("nickname")),
                "10001");
        await(3);
        System.out.println("system account after sign-in: " + sdk.GetSystemAccountState());
        server.stop();
        System.clearProperty("persist.letv.apiUrl");
    }

    /** The host: runs the services the SDK starts and the main looper until n results came. */
    private void await(int n) throws InterruptedException {
        for (int i = 0; i < 1000 && results.size() < n; i++) {
            for (Intent s; (s = shadowOf(game.getApplication()).getNextStartedService()) != null;)
                Robolectric.buildService(GetUserInfoService.class, s).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(results.size() < n ? "no answer" : results.get(n - 1));
    }
}
