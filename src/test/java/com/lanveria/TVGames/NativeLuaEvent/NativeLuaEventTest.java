/*
 * Robolectric tests that drive native methods with JSON requests through lua.callNative and check
 * what comes back. A request marked "sync_" returns its answer directly. Any other request answers
 * later as a call into Lua, read with awaitLuaJCall. Before each test, start() launches the game,
 * closes the start screen and starts a local HTTP server. Its five paths send a full body, a small
 * PNG, a body cut short, a slow trickle, or nothing at all, and the download tests use them to
 * reach each outcome. download() gathers the httpGetFile events of one id.
 */
package com.lanveria.TVGames.NativeLuaEvent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanveria.LuaScript;
import com.lanveria.application.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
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
	/**
	 * Sends every request in this class, and is read back for the calls that native code made into
	 * Lua.
	 */
	private final LuaScript lua = new LuaScript();
	private Game game;
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// The card is reported mounted, so hasSDcard, sdcard_state and the SD sizes in
		// getStorageInfo all have a card to describe.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = LuaScript.startGame();
		lua.callNative("{\"method\":\"CloseStartScreen\"}");
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", exchange -> {
			// 3000 zero bytes, the exact size the first download test expects as both totalSize
			// and downloadedLength.
			byte[] body = new byte[3000];
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/image.png", exchange -> {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// A blank 4x4 ARGB bitmap compressed to PNG; the image test checks only that the saved
			// file is not empty.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.createContext("/cut", exchange -> {
			// The headers announce 10000 bytes but only 4000 are written before the exchange
			// closes, so the client sees the body end early.
			exchange.sendResponseHeaders(200, 10000);
			exchange.getResponseBody().write(new byte[4000]);
			exchange.close();
		});
		// The headers come after 250 ms, then six 1024-byte chunks, each followed by a 250 ms
		// pause: about 1750 ms in all, yet no silence is longer than 250 ms.
		server.createContext("/slow", exchange -> {
			try (OutputStream out = exchange.getResponseBody()) {
				Thread.sleep(250);
				exchange.sendResponseHeaders(200, 6 * 1024);
				for (int i = 0; i < 6; i++) {
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(250);
				}
			} catch (InterruptedException e) {
			}
		});
		// Sends nothing for 3 s and then closes, well past the 1000 ms timeout that download c
		// uses.
		server.createContext("/silent", exchange -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		// Without an executor, every exchange runs on the server's single dispatch thread, so
		// /slow or /silent would hold up the requests queued behind it.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// A delay of 0 closes the server at once, without waiting for exchanges still in progress.
		server.stop(0);
	}

	/**
	 * params is pasted in as raw JSON, so callers pass an object literal and quotes inside paths
	 * are not escaped.
	 */
	private String sync(String method, String params) {
		return lua.callNative("{\"method\":\"" + method + "\",\"sync_\":true,\"params\":" + params + "}");
	}

	/**
	 * Without "sync_" nothing is returned here; the answer arrives later as a Lua call named after
	 * the method.
	 */
	private void async(String method, String params) {
		lua.callNative("{\"method\":\"" + method + "\",\"params\":" + params + "}");
	}

	/**
	 * Every path a test touches lies under the game's files directory.
	 */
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
		// These four values depend on the device, so only their presence is checked.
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
		// levels does not exist yet, so creating levels/a must also create its parent, and the
		// answer reports the folder as present.
		assertTrue(new JSONObject(sync("createDirectory", "{\"path\":\"" + path + "\"}")).getBoolean("isExits"));
		assertTrue(new JSONObject(sync("isDirExists", "{\"path\":\"" + path + "\"}")).getBoolean("isExits"));
		JSONObject storage = new JSONObject(sync("getStorageInfo", "{}"));
		assertTrue(storage.getLong("RomTotalSize") > 0);
		assertTrue(storage.getLong("SDTotalSize") > 0);
		// Available space can never be more than the total.
		assertTrue(storage.getLong("SDAvailableSize") <= storage.getLong("SDTotalSize"));
	}

	@Test
	public void savedDictsLoadBackAndEmptyNamesAreRefused() {
		assertEquals("{\"result\":1}", sync("SaveDict", "{\"dictName\":\"save\",\"key\":\"coins\",\"value\":\"120\"}"));
		// LoadDict returns the bare stored value, not a JSON object.
		assertEquals("120", sync("LoadDict", "{\"dictName\":\"save\",\"key\":\"coins\"}"));
		// An empty dict name is refused with result 0, and an empty key loads as the empty string.
		assertEquals("{\"result\":0}", sync("SaveDict", "{\"dictName\":\"\",\"key\":\"coins\",\"value\":\"1\"}"));
		assertEquals("", sync("LoadDict", "{\"dictName\":\"save\",\"key\":\"\"}"));
	}

	@Test
	public void foldersCopyAndDeleteSyncAndAsync() throws Exception {
		// The file sits three levels deep, so the copy must recurse.
		TVFileUtil.saveFile(dir("src/sub/deep/a.txt"), "A");
		String paths = "{\"srcDir\":\"" + dir("src") + "\",\"destDir\":\"" + dir("copy") + "\"}";
		assertEquals("{\"result\":1}", sync("CopyFolder", paths));
		assertEquals("A", TVFileUtil.readFile(dir("copy/sub/deep/a.txt")));
		assertEquals("{\"result\":1}", sync("DeleteFolder", "{\"dir\":\"" + dir("copy") + "\"}"));
		assertFalse(new File(dir("copy")).exists());
		// Without destDir the copy fails with 0, and deleting a folder that is not there fails
		// with 0 as well.
		assertEquals("{\"result\":0}", sync("CopyFolder", "{\"srcDir\":\"" + dir("src") + "\"}"));
		assertEquals("{\"result\":0}", sync("DeleteFolder", "{\"dir\":\"" + dir("none") + "\"}"));

		// The async copy and delete are sent after StopTaskThread and must still be answered.
		async("StopTaskThread", "{}");
		async("CopyFolder", paths);
		// An async answer carries the request's own params (srcDir, dir) next to result.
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
		// The first ask for a name answers 1, and every later ask for the same name answers 0.
		assertEquals(1, new JSONObject(sync("getGameFirstLoadStatus", "{\"name\":\"chess\"}")).getInt("status"));
		assertEquals(0, new JSONObject(sync("getGameFirstLoadStatus", "{\"name\":\"chess\"}")).getInt("status"));
	}

	/** Every httpGetFile event download(...) took from Lua's calls. */
	private final StringBuilder events = new StringBuilder();

	/** Sends the download when params are given, then waits for the success or failure of id. */
	private JSONObject download(String id, String params) throws Exception {
		if (params != null) {
			async("httpGetFile", params);
		}
		// Progress events and events of other ids are skipped, but each is still logged to events.
		// Every wait allows up to 8 s.
		while (true) {
			JSONObject answer = new JSONObject(lua.awaitLuaJCall("httpGetFile", 8000));
			events.append(answer).append('\n');
			// String.matches needs the whole event to be "success" or "failed".
			if (answer.getString("id").equals(id) && answer.getString("event").matches("success|failed")) {
				return answer;
			}
		}
	}

	@Test
	public void httpGetFileDownloadsCancelsTimesOutAndFails() throws Exception {
		String save = dir("f.bin");
		async("httpGetFile", "{\"id\":\"a\",\"url\":\"" + base + "/file\",\"savePath\":\"" + save + "\",\"timeout\":60000}");
		// The three callbacks come in this order: totalSize first, then downloadedLength, then
		// success.
		assertEquals(3000, new JSONObject(lua.awaitLuaJCall("httpGetFile", 8000)).getInt("totalSize"));
		assertEquals(3000, new JSONObject(lua.awaitLuaJCall("httpGetFile", 8000)).getInt("downloadedLength"));
		assertEquals("success", new JSONObject(lua.awaitLuaJCall("httpGetFile", 8000)).getString("event"));
		assertEquals(3000, new File(save).length());

		// A body cut short fails.
		JSONObject cut = download("cut", "{\"id\":\"cut\",\"url\":\"" + base + "/cut\",\"savePath\":\"" + save + "\"}");
		// A truncated body fails with errorCode 2.
		assertEquals(2, cut.getInt("errorCode"));

		// x is cancelled right after its start, in the same turn of the main looper: it stops, and
		// nothing of it reaches Lua.
		LuaScript.onLuaThread(() -> {
			for (String json : new String[] {"{\"method\":\"httpGetFile\",\"params\":{\"id\":\"x\",\"url\":\"" + base
					+ "/slow\",\"savePath\":\"" + dir("x.bin") + "\"}}", "{\"method\":\"httpFileCancel\",\"params\":{\"id\":\"x\"}}"}) {
				AppActivity.dict_set_string("luajDict_", "luajDictParams_", json);
				LuaEvent.luajCallNative();
			}
		});
		// /silent outlasts the 1000 ms timeout, and the failure uses errorCode 2, the same code as
		// the cut body.
		async("httpGetFile", "{\"id\":\"c\",\"url\":\"" + base + "/silent\",\"savePath\":\"" + save + "\",\"timeout\":1000}");
		JSONObject timedOut = download("c", null);
		assertEquals(2, timedOut.getInt("errorCode"));
		// A URL that cannot be parsed fails with errorCode 4.
		assertEquals(4, download("d", "{\"id\":\"d\",\"url\":\"no url\",\"savePath\":\"" + save + "\",\"timeout\":500}").getInt("errorCode"));
		// The retry of d is not failed by the first try's timeout, nor by its own while bytes still arrive.
		JSONObject retry = download("d", "{\"id\":\"d\",\"url\":\"" + base + "/slow\",\"savePath\":\"" + save + "\",\"timeout\":1000}");
		assertEquals("success", retry.getString("event"));
		assertEquals(6 * 1024, new File(save).length());
		// x must appear neither among the events download took nor in the calls left in luaJCalls;
		// both are printed if it does.
		assertFalse(events.toString() + lua.luaJCalls, (events.toString() + lua.luaJCalls).contains("\"id\":\"x\""));
		// A file shorter than the full 6144 bytes shows the cancel stopped the transfer before its
		// end.
		assertTrue(new File(dir("x.bin")).length() < 6 * 1024);
	}

	@Test
	public void aTimeoutAfterSuccessDoesNothing() throws Exception {
		assertEquals("success", download("e", "{\"id\":\"e\",\"url\":\"" + base + "/file\",\"savePath\":\"" + dir("e.bin") + "\",\"timeout\":60000}").getString("event"));
		// Moves the main looper clock 61 s ahead, past the 60000 ms timeout of e.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// An empty job on the Lua thread, so that calls queued there before it show up in
		// luaJCalls.
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
			}
		});
		// download already took every httpGetFile call up to the success, so any left here came
		// from the expired timeout.
		for (String call : lua.luaJCalls) {
			assertFalse(call, call.startsWith("httpGetFile"));
		}
	}

	/**
	 * Every call saves to the same img.png and waits up to 8 s for onHttpDownloadImage, then reads
	 * the result JSON from the HttpDownloadImage dict.
	 */
	private JSONObject image(String url) throws Exception {
		async("HttpDownloadImage", "{\"url\":\"" + url + "\",\"savePath\":\"" + dir("img.png") + "\"}");
		assertEquals("onHttpDownloadImage", lua.calls.poll(8, java.util.concurrent.TimeUnit.SECONDS));
		return new JSONObject(AppActivity.dict_get_string("HttpDownloadImage", "result"));
	}

	@Test
	public void httpDownloadImageSavesThePngOrReportsTheError() throws Exception {
		// A saved file gives status 1, a blank URL gives -2, and an HTTP error gives -1 along with
		// its code, here 404.
		assertEquals(1, image(base + "/image.png").getInt("mDownloadStatus"));
		assertTrue(new File(dir("img.png")).length() > 0);
		assertEquals(-2, image(" ").getInt("mDownloadStatus"));
		JSONObject missing = image(base + "/nothing");
		assertEquals(-1, missing.getInt("mDownloadStatus"));
		assertEquals(404, missing.getInt("mHTTPCode"));
	}

	@Test
	public void createQRImageWritesThePngOrReportsFalse() throws Exception {
		// Non-ASCII text with a space, so the round trip also checks the encoding of its
		// characters.
		String str = "你好，象棋 2";
		async("CreateQRImage", "{\"str\":\"" + str + "\",\"width\":132,\"height\":132,\"filePath\":\"" + dir("qr.png") + "\"}");
		assertTrue(new JSONObject(lua.awaitLuaJCall("OnCreateQRImageResponse", 5000)).getBoolean("result"));
		Bitmap png = BitmapFactory.decodeFile(dir("qr.png"));
		// Reads the 132x132 pixels back and decodes them with ZXing, which must return the exact
		// text.
		int[] pixels = new int[132 * 132];
		png.getPixels(pixels, 0, 132, 0, 0, 132, 132);
		BinaryBitmap qr = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(132, 132, pixels)));
		assertEquals(str, new QRCodeReader().decode(qr).getText());
		// Without a size, and with a target folder that does not exist, the answer is false and
		// echoes str.
		async("CreateQRImage", "{\"str\":\"" + str + "\",\"filePath\":\"" + dir("none/qr.png") + "\"}");
		JSONObject failed = new JSONObject(lua.awaitLuaJCall("OnCreateQRImageResponse", 5000));
		assertFalse(failed.getBoolean("result"));
		assertEquals(str, failed.getString("str"));
	}

	@Test
	public void reportsReachTheAnalytics() {
		async("reportEvent", "{\"msg\":\"win\"}");
		async("reportError", "{\"msg\":\"boom\"}");
		boolean event = false, error = false;
		// The logs are read right after the two calls, so both messages must already be logged by
		// the time async returns.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			event |= item.msg.equals("onEvent win");
			error |= item.msg.equals("reportError boom");
		}
		assertTrue(event && error);
	}

	@Test
	public void terminalAnswersAndRebootsTheApp() throws Exception {
		// 1 here relies on the mounted state set in start().
		assertEquals("{\"sdcard_state\":1}", sync("getSDCardStateForLua", "{}"));
		assertTrue(new JSONObject(sync("getNetWorkTypeForLua", "{}")).has("network_type"));
		assertTrue(new File(new JSONObject(sync("getInternalSdcardPathForLua", "{}")).getString("internal_sdcard_path")).isDirectory());
		// The reboot must leave an alarm scheduled and the process killed.
		sync("rebootApp", "{}");
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
