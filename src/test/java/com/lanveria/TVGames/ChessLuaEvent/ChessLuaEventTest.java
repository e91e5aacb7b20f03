/*
 * Drives the chess event handlers through the same luajCallNative path the Lua script uses and
 * checks their asynchronous answers: the engine's lines, the end-game gates read from the
 * database, and updates written to it. Each test starts a game with fresh singletons, sends
 * requests on the Lua thread, and polls the recorded onLuaJCall answers under time limits.
 */
package com.lanveria.TVGames.ChessLuaEvent;

import static org.junit.Assert.*;

import com.lanveria.LuaScript;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChessLuaEventTest {
	private LuaScript lua;

	@Before
	public void startGame() {
		lua = new LuaScript();
		LuaScript.startGame();
	}

	/** Sends each (method, params) pair as an async luajCallNative, all in one turn of the Lua thread. */
	private void send(final String... pairs) {
		// All pairs go in one turn of the Lua thread, so the requests start together, as the
		// shared-connection test needs.
		LuaScript.onLuaThread(new Runnable() {
			public void run() {
				for (int i = 0; i < pairs.length; i += 2) {
					// params is raw JSON text inserted into the request, e.g. ("LoadEndGate",
					// "{}") sends {"method":"LoadEndGate","params":{}}.
					AppActivity.dict_set_string("luajDict_", "luajDictParams_", "{\"method\":\"" + pairs[i] + "\",\"params\":" + pairs[i + 1] + "}");
					LuaEvent.luajCallNative();
				}
			}
		});
		// Idling the main looper lets the work the handlers post there run before the test waits.
		LuaScript.idleMain();
	}

	/** The next answer of that method holding part, within 10 s. */
	private String await(String method, String part) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		String s;
		do {
			// Each wait gets only the time left, so the whole loop ends within 10 s; answers
			// without part are dropped, and null means no matching answer came.
			s = lua.awaitLuaJCall(method, end - System.currentTimeMillis());
		} while (s != null && !s.contains(part));
		return s;
	}

	/** Loads the gates until a gate shows part (an update runs on a thread of its own). */
	private String gatesWith(String part) throws InterruptedException {
		// At most ten loads of 2 s each, because an update may not show in the first load.
		for (int i = 0; i < 10; i++) {
			send("LoadEndGate", "{}");
			String s = lua.awaitLuaJCall("LoadEndGate", 2000);
			if (s != null && s.contains(part)) {
				return s;
			}
		}
		return null;
	}

	@Test
	public void engineAnswersUcciAtStart() throws Exception {
		assertEquals("{\"Engine2Gui\":\"ucciok\"}", await("Engine2Gui", "ucciok"));
	}

	@Test
	public void engineAnswersGoWithBestmove() throws Exception {
		send("Gui2Engine", "{\"line\":\"position startpos\"}");
		send("Gui2Engine", "{\"line\":\"go depth 5\"}");
		String line = new JSONObject(await("Engine2Gui", "bestmove")).getString("Engine2Gui");
		assertTrue(line, line.matches("bestmove [a-i]\\d[a-i]\\d.*"));
	}

	@Test
	public void loadEndGateSendsEveryGate() throws Exception {
		send("LoadEndGate", "{}");
		JSONObject all = new JSONObject(lua.awaitLuaJCall("LoadEndGate", 5000));
		// The expected version, counts and names are those of a fresh game's database.
		assertEquals(0, all.getInt("version"));
		JSONArray gates = all.getJSONArray("gates");
		assertEquals(2, gates.length());
		assertEquals(3, gates.getJSONObject(0).getInt("subCount"));
		assertEquals("Master", gates.getJSONObject(1).getJSONObject("str").getString("name"));
	}

	@Test
	public void loadEndGateSortSendsThatSubGateAndNothingForTidZero() throws Exception {
		send("LoadEndGateSort", "{\"tid\":0,\"sort\":1}");
		// tid 0 must give no answer at all within 1 s, not even an empty one.
		assertNull(lua.awaitLuaJCall("LoadEndGateSort", 1000));
		send("LoadEndGateSort", "{\"tid\":1,\"sort\":2}");
		assertEquals("Horse mates", new JSONObject(lua.awaitLuaJCall("LoadEndGateSort", 5000)).getString("name"));
	}

	@Test
	public void loadEndGateAllSortsSendsTheGatesSubGates() throws Exception {
		send("LoadEndGateAllSorts", "{\"tid\":2}");
		JSONArray subs = new JSONArray(lua.awaitLuaJCall("LoadEndGateAllSorts", 5000));
		assertEquals(2, subs.length());
		assertEquals("Rook vs rook", subs.getJSONObject(1).getString("name"));
	}

	@Test
	public void updateEndGateSqRunsOneLineOrSeveral() throws Exception {
		send("UpdateEndGateSQ", "{\"lines\":[\"UPDATE Gate SET progress=2 WHERE tid=1\"]}");
		// Matching tid, isNeedPay and progress side by side relies on the field order of the gate
		// JSON.
		assertNotNull(gatesWith("\"tid\":1,\"isNeedPay\":0,\"progress\":2,"));
		send("UpdateEndGateSQ", "{\"lines\":[\"UPDATE Gate SET progress=1 WHERE tid=2\",\"UPDATE Gate SET isNeedPay=0 WHERE tid=2\"]}");
		assertNotNull(gatesWith("\"tid\":2,\"isNeedPay\":0,\"progress\":1,"));
	}

	@Test
	public void aBadLineLeavesTheOthersAppliedEvenWithALoadAlongside() throws Exception {
		// Both open the database at once on a fresh game: they must share one connection.
		send("UpdateEndGateSQ", "{\"lines\":[\"UPDATE Gate SET progress=3 WHERE tid=1\",\"UPDATE Nowhere SET x=1\",\"UPDATE Gate SET progress=4 WHERE tid=2\"]}",
				"LoadEndGate", "{}", "LoadEndGate", "{}", "LoadEndGate", "{}");
		// The middle line names a missing table; the lines before and after it must both still
		// take effect.
		assertNotNull(gatesWith("\"progress\":4,"));
		assertNotNull(gatesWith("\"progress\":3,"));
	}

	@Test
	public void theDatabaseIsCopiedOnlyOnce() throws Exception {
		send("UpdateEndGateSQ", "{\"lines\":[\"UPDATE Gate SET progress=5 WHERE tid=1\"]}");
		assertNotNull(gatesWith("\"progress\":5,"));
		// A second start over the same files must keep progress 5, so the database is not copied
		// over again.
		LuaScript.startGame();
		send("LoadEndGate", "{}");
		assertTrue(lua.awaitLuaJCall("LoadEndGate", 5000).contains("\"progress\":5,"));
	}
}
