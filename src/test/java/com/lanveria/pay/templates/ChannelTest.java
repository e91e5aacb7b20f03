package com.lanveria.pay.templates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.LuaScript;
import com.lanveria.application.ChannelParam;
import com.lanveria.application.Game;
import com.lanveria.application.GameHelp;
import com.lanveria.login.TVLoginData;
import com.lanveria.login.TVLoginResult;
import com.lanveria.pay.TVPayResult;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	@Test
	public void letvLoginFailsOffALetvDevice() throws Exception {
		LuaScript lua = new LuaScript();
		LuaScript.startGame();
		lua.callNative("{\"method\":\"HaiwaiLetvLogin\"}");
		assertEquals("{\"status\":" + TVLoginResult.LOGINFAILED + "}", lua.awaitLuaJCall("onSDKLoginResult_", 5000));
	}

	@Test
	public void huanWangPayStartsTheBillingScreenAndItsUnpaidAnswerReachesLua() throws Exception {
		LuaScript lua = new LuaScript();
		LuaScript.startGame();
		// The next start reads the cached channel.json with isHuan set.
		JSONObject channel = GameHelp.getInstance().getChannelParam();
		channel.put("isHuan", true);
		Field f = ChannelParam.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		Game game = LuaScript.startGame();
		lua.callNative("{\"method\":\"HuanWangPay\",\"params\":{\"ORDER\":\"o-1\",\"PAMOUNT\":1.5,"
				+ "\"NOTIFY_URL\":\"http://127.0.0.1/notify\",\"name\":\"chips\"}}");
		Intent pay = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("150", pay.getStringExtra("productPrice"));
		assertEquals("o-1", pay.getStringExtra("appSerialNo"));
		assertEquals("chips", pay.getStringExtra("productName"));
		assertEquals("http://127.0.0.1/notify", pay.getStringExtra("noticeUrl"));
		assertEquals(channel.getString("appPayKey"), pay.getStringExtra("appPayKey"));

		// The billing screen's answer, handed back as the system would.
		Activity screen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		assertTrue(screen.isFinishing());
		shadowOf(game).receiveResult(pay, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		JSONObject event = new JSONObject(lua.awaitLuaJCall("onActivityEvent", 5000));
		assertEquals(0, event.getInt("onRequestCode"));
		assertEquals(Activity.RESULT_CANCELED, event.getInt("onResultCode"));
	}

	@Test
	public void letvResultsReachLuaAsJson() throws Exception {
		LuaScript lua = new LuaScript();
		HaiwaiLetv letv = new HaiwaiLetv(LuaScript.startGame());
		letv.onPayResult(TVPayResult.PAYSUCCESS, "{\"order\":\"o-1\"}");
		assertEquals("{\"status\":0,\"params\":{\"order\":\"o-1\"}}", lua.awaitLuaJCall("onPayResult_", 5000));
		letv.onPayResult(TVPayResult.PAYFAILED, "no money");
		assertEquals("{\"status\":2,\"params\":\"no money\"}", lua.awaitLuaJCall("onPayResult_", 5000));
		letv.onLoginResult(TVLoginResult.LOGINSUCCESS, new TVLoginData("u1", "t1", "nick", ""));
		assertEquals("{\"status\":0,\"params\":{\"uid\":\"u1\",\"access_token\":\"t1\",\"nickname\":\"nick\",\"ext\":\"\"}}",
				lua.awaitLuaJCall("onSDKLoginResult_", 5000));
	}
}
