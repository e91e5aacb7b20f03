package com.lanveria.application;

import static org.junit.Assert.*;

import android.app.Dialog;

import com.lanveria.LuaScript;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.made.AppStartDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Test
	public void startShowsTheStartScreenUntilLuaClosesIt() throws Exception {
		LuaScript lua = new LuaScript();
		Game game = LuaScript.startGame();
		assertSame(game, AppActivity.mActivity);
		assertTrue(AppGame.mDrawableMap.containsKey("spade"));
		assertEquals("1.0", AppGame.versionName);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppStartDialog);
		assertTrue(dialog.isShowing());

		lua.callNative("{\"method\":\"CloseStartScreen\"}");
		assertFalse(dialog.isShowing());
	}
}
