/*
 * Links a Lua-driven game UI to a chess engine run as a separate process and to an endgame SQLite
 * database. init first copies the engine binary, chosen by API level, and the opening book from
 * assets into the app's files directory and marks them executable. It then starts the engine,
 * sends "ucci", and reads the engine's output on a background thread, forwarding each line to the
 * Lua thread as an Engine2Gui call. Next it copies the endgame database if it is absent, builds
 * the helper, and registers the native events that Lua uses to send engine commands and to query
 * or update the database. Database events run on new threads and answer through Game.onLuaJCall
 * under the same event name.
 */
package com.lanveria.TVGames.ChessLuaEvent;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.TVFramework.NativeHandler;
import com.lanveria.application.Game;
import com.lanveria.made.AppActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChessLuaEvent {
    /**
     * Chunk size used by copyStream for each read and write.
     */
    private static final int BUFFER_SIZE = 2048;
    public static final String EngineFile = "/ELEEYE";
    public static final String BookFile = "/BOOK.DAT";
    public static final String EndDBFile = "/endgate.db";
    public static final String SO_01File = "chess/eleeye";
    /**
     * Used on Lollipop (API 21) and later; SO_01File is used below that.
     */
    public static final String SO_50File = "chess/eleeye5.0/eleeye";
    public static final String BookAsset = "chess/book.dat";
    public static final String EndDBAsset = "chess/endgate.db";
    /**
     * Gates the engine traffic logging; it is a constant true, so every line sent or received is
     * logged.
     */
    private static final boolean ENGINE_LOG = true;
    private static final String ENGINE_LOG_TAG = "ChessEngin";
    /**
     * Set by init and read by both loaders and their threads, so init must run before anything
     * else.
     */
    private static File filesDir = null;
    private static AssetManager assets = null;
    static ChessLuaEvent mInstance =null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ChessLuaEvent getInstance() {
        if(mInstance == null){
            mInstance = new ChessLuaEvent();
        }
        return mInstance;
    }
    /**
     * Loops while read returns a positive count, so it ends at end of stream. Neither stream is
     * closed here; callers close them. Pass flush=true to push each chunk out as soon as it is
     * written.
     */
    public static void copyStream(InputStream in, OutputStream out, boolean flush) throws IOException {
        byte[] buff = new byte[BUFFER_SIZE];
        int lenght = BUFFER_SIZE;
        while ((lenght = in.read(buff)) > 0) {
            out.write(buff, 0, lenght);
            if (flush) {
                out.flush();
            }
        }
    }
    /**
     * The engine's standard input. It stays null if the engine fails to start, and
     * onSendEngineCode then drops every line.
     */
    private PrintWriter outEngine;
    private ChessEndgateDBHelper dbHelper;
    /**
     * The order matters. The static fields must be set before the loaders use them. The database
     * copy finishes before the helper is built. Listeners are registered last, so no event can
     * reach a null helper.
     */
    public void init(Context ctx) {
        filesDir = ctx.getFilesDir();
        assets = ctx.getAssets();
        loadChessEngine();
        loadChessEndDB();
        dbHelper = new ChessEndgateDBHelper(filesDir + EndDBFile);
        addNativeListener();
    }
    /**
     * Closes only the database; the engine process and its reader thread are not touched here.
     * Calling this before init fails, because dbHelper is still null.
     */
    public void uninit(){
        dbHelper.closeDB();
    }
    private void loadChessEngine() {
        final String engineFile = filesDir + EngineFile;
        final String bookFile = filesDir + BookFile;
        Runtime runtime = Runtime.getRuntime();
        try {

            InputStream in;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                in = assets.open(SO_50File);
            }else{
                in = assets.open(SO_01File);
            }
            FileOutputStream out = new FileOutputStream(engineFile);
            copyStream(in,out,false);
            in.close();out.flush();out.close();
            // chmod 777 makes the copied binary executable. waitFor blocks until chmod finishes,
            // so the exec below does not start on a file that is not yet executable.
            runtime.exec("chmod 777 " + engineFile).waitFor();

            in = assets.open(BookAsset);
            out = new FileOutputStream(bookFile);
            copyStream(in,out,false);
            in.close();out.flush();out.close();
            runtime.exec("chmod 777 " + bookFile).waitFor();
        } catch (InterruptedException e) {
            Log.w(ENGINE_LOG_TAG, e.getMessage());
        } catch (IOException e){
            Log.w(ENGINE_LOG_TAG,e.getMessage());
        }

        Process process;
        try {
            // A null environment inherits the app's environment. The working directory is
            // filesDir, where BOOK.DAT was written.
            process = runtime.exec(engineFile, null,filesDir);
        } catch (IOException e) {
            Log.e(ENGINE_LOG_TAG, "无法加载引擎", e);
            // alertExit only shows a toast; after that the method returns with outEngine still
            // null.
            alertExit("无法加载引擎：" + e.getMessage());
            return;
        }

        outEngine = new PrintWriter(process.getOutputStream());
        // The first command opens the UCCI session with the engine.
        onSendEngineCode("ucci");

        final BufferedReader engineReader = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        // Reads the engine's output until the process closes its stdout. Each line is copied into
        // a final local so the Runnable can capture it, then handed to the Lua thread.
        new Thread() {
            @Override
            public void run() {
                String engineLine;
                try {
                    while ((engineLine = engineReader.readLine()) != null) {
                        if (ENGINE_LOG) {
                            Log.e(ENGINE_LOG_TAG, engineLine);
                        }
                        final String str = engineLine;
                        AppActivity.mActivity.runOnLuaThread(new Runnable() {
                            @Override
                            public void run() {
                                onReceiveRespones(str);
                            }
                        });

                    }
                    Log.i(ENGINE_LOG_TAG,"Engine Closed");
                } catch (IOException e) {
                    Log.w(ENGINE_LOG_TAG, e.getMessage());
                }finally {
                    // Runs whether the stream ends normally or with an IOException. It removes
                    // both copied files, so the next loadChessEngine copies them again.
                    new File(bookFile).delete();
                    new File(engineFile).delete();
                }
            }
        }.start();
    }
    private void loadChessEndDB() {
        // Runs here, before init makes the helper, so no query opens a missing or half-copied file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String db = filesDir + EndDBFile;
                // Copies only when the file is absent, so changes made through UpdateEndGateSQ
                // survive later launches.
                if(!new File(db).exists()){
                    try {
                        InputStream in = assets.open(EndDBAsset);
                        FileOutputStream out = new FileOutputStream(db);
                        copyStream(in, out, false);
                        in.close();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Removes a partly written file so the next launch retries the copy
                        // instead of opening a broken database.
                        new File(db).delete();
                    }
                }
            }
        }).run();

    }
    /**
     * Each handler returns null, so the native side gets no direct reply. Results come back later
     * through Game.onLuaJCall.
     */
    public void addNativeListener(){
        NativeHandler.getInstance().addEventListener("Gui2Engine", new NativeHandler.NativeFunc() {
            @Override
            public String run(String jsonStr) {
                // If the JSON fails to parse, line stays null and onSendEngineCode ignores it.
                String line = null;
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    line = json.optString("line");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onSendEngineCode(line);
                return null;
            }
        });
        NativeHandler.getInstance().addEventListener("LoadEndGate", new NativeHandler.NativeFunc() {
            @Override
            public String run(String jsonStr) {
                onLoadEndGate();
                return null;
            }
        });
        NativeHandler.getInstance().addEventListener("LoadEndGateSort", new NativeHandler.NativeFunc() {
            @Override
            public String run(String jsonStr) {
                onLoadEndGateSort(jsonStr);
                return null;
            }
        });
        NativeHandler.getInstance().addEventListener("LoadEndGateAllSorts", new NativeHandler.NativeFunc() {
            @Override
            public String run(String jsonStr) {
                onLoadEndGateAllSorts(jsonStr);
                return null;
            }
        });
        NativeHandler.getInstance().addEventListener("UpdateEndGateSQ",new NativeHandler.NativeFunc() {
            @Override
            public String run(String jsonStr) {
                onUpdateEndGateSQ(jsonStr);
                return null;
            }
        });
    }
    void alertExit(String message) {
        Toast.makeText(AppActivity.mActivity,message,Toast.LENGTH_LONG).show();
    }

    /**
     * Null lines are ignored. Each line is followed by a newline and flushed at once, so the
     * engine receives a whole command without waiting for a buffer to fill.
     */
    void onSendEngineCode(final String line) {
        if (line != null) {
            if (ENGINE_LOG) {
                Log.i(ENGINE_LOG_TAG, "GUI->ENG:" + line);
            }
            if (ENGINE_LOG) {
                Log.i(ENGINE_LOG_TAG, "GUI->ENG:" + line);
            }
            if (outEngine == null) {
                if (ENGINE_LOG) {
                    Log.i(ENGINE_LOG_TAG, "GUI->ENG:outEngine == null");
                }
            } else {
                outEngine.println(line);
                outEngine.flush();
            }

        }
    }
    /**
     * Runs on the Lua thread. It wraps the line as {"Engine2Gui": line} and passes it to Lua under
     * the Engine2Gui event.
     */
    void onReceiveRespones(String line){
        if(ENGINE_LOG){
            Log.i(ENGINE_LOG_TAG, "ENG->GUI:" + line);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("Engine2Gui",line);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Game.onLuaJCall("Engine2Gui", json.toString());
    }
    /**
     * The query runs on a fresh thread, so Game.onLuaJCall is called from that worker thread, not
     * the Lua thread.
     */
    void onLoadEndGate(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Game.onLuaJCall("LoadEndGate",dbHelper.findAllGate().toString());
            }
        }).start();
    }
    void onLoadEndGateSort(final String jsonStr){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject(jsonStr);
                    int tid = param.optInt("tid");
                    int sort = param.optInt("sort");

                    // A missing or non-positive tid sends no reply at all. A missing sort defaults
                    // to 0 through optInt. For {"tid":5,"sort":2}, the reply is the matching
                    // sub-gate object, or "{}" when there is none.
                    if(tid>0){
                        JSONObject ret = dbHelper.findSubGateByTidAndSort(tid,sort);
                        Game.onLuaJCall("LoadEndGateSort",ret == null ? "{}" : ret.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    void onLoadEndGateAllSorts(final String jsonStr){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject param = new JSONObject(jsonStr);
                    int tid = param.optInt("tid");
                    // As with LoadEndGateSort, a tid of 0 or less gets no reply. A tid with no
                    // rows gets the string "[]".
                    if(tid>0) {
                        JSONArray ret = dbHelper.findSubGateByTid(tid);
                        Game.onLuaJCall("LoadEndGateAllSorts", ret.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Expects {"lines":[...]} of SQL statements. A missing or empty array does nothing. A single
     * statement runs alone, and two or more run in one transaction through executeSqlLines.
     */
    void onUpdateEndGateSQ(final String jsonStr){
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject param = new JSONObject(jsonStr);
                    JSONArray lineArr = param.optJSONArray("lines");
                    String line;
                    if(lineArr!=null&&lineArr.length()>0){
                        if(lineArr.length() == 1){
                            line = lineArr.optString(0);
                            if(line !=null){
                                dbHelper.executeSqlLine(line);
                            }
                        }else{
                            List<String> lines = new ArrayList<String>();
                            for(int i =0;i< lineArr.length();i++){
                                line = lineArr.optString(i);
                                if(line!=null){
                                    lines.add(line);
                                }
                            }
                            dbHelper.executeSqlLines(lines);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
