/*
 * Robolectric tests of the channel login and pay paths. Letv login fails on an ordinary device. On
 * a shadowed Letv device, with a local SignInServer, it returns the user once and then fails on
 * the spent code. A HuanWang pay opens PayActivity with the order's fields, and the unpaid answer
 * reaches Lua. HaiwaiLetv pay and login results reach Lua as JSON with a status.
 */
package com.lanveria.pay.templates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.android.letvmanager.LetvManager;
import com.lanveria.LuaScript;
import com.lanveria.application.ChannelParam;
import com.lanveria.application.Game;
import com.lanveria.application.GameHelp;
import com.lanveria.login.TVLoginData;
import com.lanveria.login.TVLoginResult;
import com.lanveria.pay.TVPayResult;
import com.quadatec.accountauthsdk.AccountAuthSdkReceiver;
import com.quadatec.accountauthsdk.GetUserInfoService;
import com.quadatec.accountauthsdk.LetvAccountAuthSDK;
import com.quadatec.accountauthsdk.Utils;
import com.quadatec.accountauthsdk.stub.SignInServer;
import com.quadatec.t2.account.UserInfoProvider;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	@Test
	public void letvLoginFailsOffALetvDevice() throws Exception {
		LuaScript lua = new LuaScript();
		LuaScript.startGame();
		lua.callNative("{\"method\":\"HaiwaiLetvLogin\"}");
		// Without the LetvDevice shadow, the login answers LOGINFAILED.
		assertEquals("{\"status\":" + TVLoginResult.LOGINFAILED + "}", lua.awaitLuaJCall("onSDKLoginResult_", 5000));
	}

	/** Plays a Letv device. */
	@Implements(LetvManager.class)
	public static class LetvDevice {
		@Implementation
		protected static String getLetvModel() {
			// A fixed model name, so the code finds itself on a Letv device.
			return "X4-55";
		}
	}

	@Test
	@Config(shadows = LetvDevice.class)
	public void letvLoginOnALetvDeviceReportsTheUserOrAFailedToken() throws Exception {
		SignInServer server = new SignInServer();
		// The SDK is pointed at the local server through this property, which the finally block
		// clears.
		System.setProperty("persist.letv.apiUrl", server.url()); // BaseRunner.SERVICE_ADDR_KEY
		try {
			LuaScript lua = new LuaScript();
			Game game = LuaScript.startGame();
			// Registers the provider so the insert at Utils.CONTENT_URI below has somewhere to go.
			Robolectric.setupContentProvider(UserInfoProvider.class, UserInfoProvider.AUTHORITY);
			// Code c1 stands for user u1 named Ann; the access token in the expected result is
			// at1-u1.
			server.addCode("c1", "u1", "Ann");
			lua.callNative("{\"method\":\"HaiwaiLetvLogin\"}");
			// The account app: the user signs in, it fills its provider and broadcasts the code.
			ContentValues row = new ContentValues();
			row.put("uid", "u1");
			row.put("letvaccount_auth_code", "c1");
			// The app id is taken from the activity that the SDK started.
			row.put("letvaccount_auth_appid", shadowOf(game).getNextStartedActivity().getStringExtra(LetvAccountAuthSDK.KEY_AUTHSDK_APP_ID));
			game.getContentResolver().insert(Utils.CONTENT_URI, row);
			game.sendBroadcast(new Intent(AccountAuthSdkReceiver.ACTION_SEND_AUTHCODE));
			assertEquals("{\"status\":0,\"params\":{\"uid\":\"u1\",\"access_token\":\"at1-u1\",\"nickname\":\"Ann\",\"ext\":\"\"}}",
					awaitLogin(lua, game));
			// Again with the code already spent: the server refuses it.
			lua.callNative("{\"method\":\"HaiwaiLetvLogin\"}");
			game.sendBroadcast(new Intent(AccountAuthSdkReceiver.ACTION_SEND_AUTHCODE));
			assertEquals("{\"status\":" + TVLoginResult.LOGINFAILED + "}", awaitLogin(lua, game));
		} finally {
			server.stop();
			System.clearProperty("persist.letv.apiUrl");
		}
	}

	/** The host's part: runs the services the SDK starts until Lua has the login result. */
	private static String awaitLogin(LuaScript lua, Game game) throws InterruptedException {
		String result = null;
		// Up to 50 rounds of 200 ms, about 10 s. Each round starts by hand every
		// GetUserInfoService the SDK asked for, since Robolectric only records started services.
		for (int i = 0; i < 50 && result == null; i++) {
			for (Intent s; (s = shadowOf(game.getApplication()).getNextStartedService()) != null;)
				Robolectric.buildService(GetUserInfoService.class, s).create().startCommand(0, 1);
			result = lua.awaitLuaJCall("onSDKLoginResult_", 200);
		}
		return result;
	}

	@Test
	public void huanWangPayStartsTheBillingScreenAndItsUnpaidAnswerReachesLua() throws Exception {
		LuaScript lua = new LuaScript();
		LuaScript.startGame();
		// The next start reads the cached channel.json with isHuan set.
		JSONObject channel = GameHelp.getInstance().getChannelParam();
		channel.put("isHuan", true);
		// Clearing the static instance makes the next start read the channel parameters again.
		Field f = ChannelParam.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		Game game = LuaScript.startGame();
		lua.callNative("{\"method\":\"HuanWangPay\",\"params\":{\"ORDER\":\"o-1\",\"PAMOUNT\":19.99,"
				+ "\"NOTIFY_URL\":\"http://127.0.0.1/notify\",\"name\":\"chips\"}}");
		Intent pay = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// 19.99 arrives as the string "1999", a hundred times the amount.
		assertEquals("1999", pay.getStringExtra("productPrice"));
		assertEquals("o-1", pay.getStringExtra("appSerialNo"));
		assertEquals("chips", pay.getStringExtra("productName"));
		assertEquals("http://127.0.0.1/notify", pay.getStringExtra("noticeUrl"));
		assertEquals(channel.getString("appPayKey"), pay.getStringExtra("appPayKey"));

		// The billing screen's answer, handed back as the system would.
		Activity screen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// The screen finishes during setup, and its result is passed back to the game with
		// receiveResult.
		assertTrue(screen.isFinishing());
		shadowOf(game).receiveResult(pay, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		JSONObject event = new JSONObject(lua.awaitLuaJCall("onActivityEvent", 5000));
		// Lua sees request code 0 and RESULT_CANCELED.
		assertEquals(0, event.getInt("onRequestCode"));
		assertEquals(Activity.RESULT_CANCELED, event.getInt("onResultCode"));
	}

	@Test
	public void letvResultsReachLuaAsJson() throws Exception {
		LuaScript lua = new LuaScript();
		HaiwaiLetv letv = new HaiwaiLetv(LuaScript.startGame());
		letv.onPayResult(TVPayResult.PAYSUCCESS, "{\"order\":\"o-1\"}");
		// A success gives status 0, with params parsed as a JSON object.
		assertEquals("{\"status\":0,\"params\":{\"order\":\"o-1\"}}", lua.awaitLuaJCall("onPayResult_", 5000));
		letv.onPayResult(TVPayResult.PAYFAILED, "no money");
		// A failure gives status 2, and text that is not JSON stays a plain string.
		assertEquals("{\"status\":2,\"params\":\"no money\"}", lua.awaitLuaJCall("onPayResult_", 5000));
		letv.onLoginResult(TVLoginResult.LOGINSUCCESS, new TVLoginData("u1", "t1", "nick", ""));
		assertEquals("{\"status\":0,\"params\":{\"uid\":\"u1\",\"access_token\":\"t1\",\"nickname\":\"nick\",\"ext\":\"\"}}",
				lua.awaitLuaJCall("onSDKLoginResult_", 5000));
	}
}
