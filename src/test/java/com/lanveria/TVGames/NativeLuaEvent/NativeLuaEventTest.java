package com.lanveria.TVGames.NativeLuaEvent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.lanveria.LuaScript;
import com.lanveria.application.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.TVFileUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NativeLuaEventTest {
	private final LuaScript lua = new LuaScript();
	private Game game;
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = LuaScript.startGame();
		lua.callNative("{\"method\":\"CloseStartScreen\"}");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", exchange -> {
			byte[] body = new byte[3000];
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/image.png", exchange -> {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.createContext("/silent", exchange -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String sync(String method, String params) {
		return lua.callNative("{\"method\":\"" + method + "\",\"sync_\":true,\"params\":" + params + "}");
	}

	private void async(String method, String params) {
		lua.callNative("{\"method\":\"" + method + "\",\"params\":" + params + "}");
	}

	private String dir(String name) {
		return new File(game.getFilesDir(), name).getPath();
	}

	@Test
	public void getDeviceInfoFillsEveryField() throws Exception {
		JSONObject info = new JSONObject(sync("getDeviceInfo", "{}"));
		assertEquals("1.0", info.getString("versionName"));
		assertEquals(AppActivity.getCpuType(), info.getString("cpuType"));
		assertEquals("YOUR_APP_ID", info.getString("appID"));
		assertEquals("YOUR_APP_ID", info.getString("channelID"));
		assertEquals("YOUR_APP_KEY", info.getString("channelKey"));
		assertTrue(info.getBoolean("hasSDcard"));
		assertTrue(info.getString("writeablePath").endsWith("/"));
		assertEquals(game.mUUID, info.getString("deviceID"));
		assertEquals(game.mUUID, info.getString("uuid"));
		assertTrue(info.has("mac") && info.has("ipAddress") && info.has("deviceImsi") && info.has("phoneNum"));
		// The id is kept in the writeable folder, so a later start answers the same.
		LuaScript.startGame();
		assertEquals(game.mUUID, new JSONObject(sync("getDeviceInfo", "{}")).getString("deviceID"));
	}

	@Test
	public void getSystemTimeFormatsOnlyWhenAsked() throws Exception {
		JSONObject time = new JSONObject(sync("getSystemTime", "{\"format\":\"yyyy\"}"));
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), time.getString("formatTime"));
		assertTrue(time.has("year") && time.has("wday"));
		assertFalse(new JSONObject(sync("getSystemTime", "{}")).has("formatTime"));
	}

	@Test
	public void directoriesAndStorage() throws Exception {
		String path = dir("levels/a");
		assertFalse(new JSONObject(sync("isDirExists", "{\"path\":\"" + path + "\"}")).getBoolean("isExits"));
		assertTrue(new JSONObject(sync("createDirectory", "{\"path\":\"" + path + "\"}")).getBoolean("isExits"));
		assertTrue(new JSONObject(sync("isDirExists", "{\"path\":\"" + path + "\"}")).getBoolean("isExits"));
		JSONObject storage = new JSONObject(sync("getStorageInfo", "{}"));
		assertTrue(storage.getLong("RomTotalSize") > 0);
		assertTrue(storage.getLong("SDTotalSize") > 0);
		assertTrue(storage.getLong("SDAvailableSize") <= storage.getLong("SDTotalSize"));
	}

	@Test
	public void savedDictsLoadBackAndEmptyNamesAreRefused() {
		assertEquals("{\"result\":1}", sync("SaveDict", "{\"dictName\":\"save\",\"key\":\"coins\",\"value\":\"120\"}"));
		assertEquals("120", sync("LoadDict", "{\"dictName\":\"save\",\"key\":\"coins\"}"));
		assertEquals("{\"result\":0}", sync("SaveDict", "{\"dictName\":\"\",\"key\":\"coins\",\"value\":\"1\"}"));
		assertEquals("", sync("LoadDict", "{\"dictName\":\"save\",\"key\":\"\"}"));
	}

	@Test
	public void foldersCopyAndDeleteSyncAndAsync() throws Exception {
		TVFileUtil.saveFile(dir("src/sub/deep/a.txt"), "A");
		String paths = "{\"srcDir\":\"" + dir("src") + "\",\"destDir\":\"" + dir("copy") + "\"}";
		assertEquals("{\"result\":1}", sync("CopyFolder", paths));
		assertEquals("A", TVFileUtil.readFile(dir("copy/sub/deep/a.txt")));
		assertEquals("{\"result\":1}", sync("DeleteFolder", "{\"dir\":\"" + dir("copy") + "\"}"));
		assertFalse(new File(dir("copy")).exists());
		assertEquals("{\"result\":0}", sync("CopyFolder", "{\"srcDir\":\"" + dir("src") + "\"}"));
		assertEquals("{\"result\":0}", sync("DeleteFolder", "{\"dir\":\"" + dir("none") + "\"}"));

		async("StopTaskThread", "{}");
		async("CopyFolder", paths);
		JSONObject copied = new JSONObject(lua.awaitLuaJCall("CopyFolder", 5000));
		assertEquals(1, copied.getInt("result"));
		assertEquals(dir("src"), copied.getString("srcDir"));
		async("DeleteFolder", "{\"dir\":\"" + dir("copy") + "\"}");
		JSONObject deleted = new JSONObject(lua.awaitLuaJCall("DeleteFolder", 5000));
		assertEquals(1, deleted.getInt("result"));
		assertEquals(dir("copy"), deleted.getString("dir"));
	}

	@Test
	public void gameFirstLoadStatusChangesAfterTheFirstAsk() throws Exception {
		assertEquals(1, new JSONObject(sync("getGameFirstLoadStatus", "{\"name\":\"chess\"}")).getInt("status"));
		assertEquals(0, new JSONObject(sync("getGameFirstLoadStatus", "{\"name\":\"chess\"}")).getInt("status"));
	}

	/** Sends the download when params are given, then waits for its event. */
	private JSONObject download(String params, String event) throws Exception {
		if (params != null) {
			async("httpGetFile", params);
		}
		while (true) {
			JSONObject answer = new JSONObject(lua.awaitLuaJCall("httpGetFile", 8000));
			if (answer.getString("event").equals(event)) {
				return answer;
			}
		}
	}

	@Test
	public void httpGetFileDownloadsCancelsTimesOutAndFails() throws Exception {
		String save = dir("f.bin");
		async("httpGetFile", "{\"id\":\"a\",\"url\":\"" + base + "/file\",\"savePath\":\"" + save + "\",\"timeout\":60000}");
		assertEquals(3000, new JSONObject(lua.awaitLuaJCall("httpGetFile", 8000)).getInt("totalSize"));
		assertEquals(3000, new JSONObject(lua.awaitLuaJCall("httpGetFile", 8000)).getInt("downloadedLength"));
		assertEquals("success", new JSONObject(lua.awaitLuaJCall("httpGetFile", 8000)).getString("event"));
		assertEquals(3000, new File(save).length());

		async("httpGetFile", "{\"id\":\"b\",\"url\":\"" + base + "/silent\",\"savePath\":\"" + save + "\",\"timeout\":1000}");
		async("httpFileCancel", "{\"id\":\"b\"}");
		async("httpGetFile", "{\"id\":\"c\",\"url\":\"" + base + "/silent\",\"savePath\":\"" + save + "\",\"timeout\":1000}");
		JSONObject timedOut = download(null, "failed");
		assertEquals("c", timedOut.getString("id"));
		assertEquals(2, timedOut.getInt("errorCode"));
		assertEquals(4, download("{\"id\":\"d\",\"url\":\"no url\",\"savePath\":\"" + save + "\"}", "failed").getInt("errorCode"));
	}

	@Test
	public void aTimeoutAfterSuccessDoesNothing() throws Exception {
		download("{\"id\":\"e\",\"url\":\"" + base + "/file\",\"savePath\":\"" + dir("e.bin") + "\",\"timeout\":60000}", "success");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
			}
		});
		for (String call : lua.luaJCalls) {
			assertFalse(call, call.startsWith("httpGetFile"));
		}
	}

	private JSONObject image(String url) throws Exception {
		async("HttpDownloadImage", "{\"url\":\"" + url + "\",\"savePath\":\"" + dir("img.png") + "\"}");
		assertEquals("onHttpDownloadImage", lua.calls.poll(8, java.util.concurrent.TimeUnit.SECONDS));
		return new JSONObject(AppActivity.dict_get_string("HttpDownloadImage", "result"));
	}

	@Test
	public void httpDownloadImageSavesThePngOrReportsTheError() throws Exception {
		assertEquals(1, image(base + "/image.png").getInt("mDownloadStatus"));
		assertTrue(new File(dir("img.png")).length() > 0);
		assertEquals(-2, image(" ").getInt("mDownloadStatus"));
		JSONObject missing = image(base + "/nothing");
		assertEquals(-1, missing.getInt("mDownloadStatus"));
		assertEquals(404, missing.getInt("mHTTPCode"));
	}

	@Test
	public void createQRImageWritesThePngOrReportsFalse() throws Exception {
		async("CreateQRImage", "{\"str\":\"hello\",\"width\":64,\"height\":64,\"filePath\":\"" + dir("qr.png") + "\"}");
		assertTrue(new JSONObject(lua.awaitLuaJCall("OnCreateQRImageResponse", 5000)).getBoolean("result"));
		assertTrue(new File(dir("qr.png")).length() > 0);
		async("CreateQRImage", "{\"str\":\"hello\",\"filePath\":\"" + dir("none/qr.png") + "\"}");
		JSONObject failed = new JSONObject(lua.awaitLuaJCall("OnCreateQRImageResponse", 5000));
		assertFalse(failed.getBoolean("result"));
		assertEquals("hello", failed.getString("str"));
	}

	@Test
	public void reportsReachTheAnalytics() {
		async("reportEvent", "{\"msg\":\"win\"}");
		async("reportError", "{\"msg\":\"boom\"}");
		boolean event = false, error = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			event |= item.msg.equals("onEvent win");
			error |= item.msg.equals("reportError boom");
		}
		assertTrue(event && error);
	}

	@Test
	public void terminalAnswersAndRebootsTheApp() throws Exception {
		assertEquals("{\"sdcard_state\":1}", sync("getSDCardStateForLua", "{}"));
		assertTrue(new JSONObject(sync("getNetWorkTypeForLua", "{}")).has("network_type"));
		assertTrue(new File(new JSONObject(sync("getInternalSdcardPathForLua", "{}")).getString("internal_sdcard_path")).isDirectory());
		sync("rebootApp", "{}");
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
