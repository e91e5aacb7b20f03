/*
 * Wraps one SQLite file of endgame data. The path given to the constructor is opened read-write on
 * the first query or update, and that handle is reused by every later call. Reads return Gate and
 * SubGate rows as org.json values, parsing each row's str column as a JSON object. Writes run raw
 * SQL, either singly or as one transaction. Errors are caught and printed rather than thrown, so
 * callers get empty, partial or null results instead of exceptions.
 */
package com.lanveria.TVGames.ChessLuaEvent;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChessEndgateDBHelper {
    /**
     * Stays null until the first successful open; after that, every method reuses this one handle.
     */
    private SQLiteDatabase db;
    private String dbPath;

    // Opens the database on first use; returns true only when this call opened it.
    private synchronized boolean checkDBNull() {

        if (db == null) {
            try {
                db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
                // The path is needed only for the first open, so it is cleared once the handle
                // exists.
                dbPath = null;
                return true;

            } catch (Exception e) {
                // If the open fails, db stays null. The other methods' catch blocks then absorb
                // the null dereference, and executeSqlLines checks for null and does nothing.
                e.printStackTrace();
            }

        }
        return false;
    }

    public ChessEndgateDBHelper(String dbFilePath) {
        super();
        dbPath = dbFilePath;
    }

    /**
     * Runs one statement that returns no rows. Any error, including a database that could not be
     * opened, is printed and swallowed.
     */
    public void executeSqlLine(String line) {
        try {
            checkDBNull();
            db.execSQL(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void executeSqlLines(List<String> lines) {
        checkDBNull();
        if (db != null) {
            db.beginTransaction();
            try {
                // Each failing statement is caught inside executeSqlLine, so the loop goes on and
                // the remaining statements still commit together.
                for (String line : lines) {
                    executeSqlLine(line);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Builds {"gates":[...],"version":0} with one object per Gate row. The fields id, tid,
     * isNeedPay, progress and subCount are ints, and str is a nested object. If one str value
     * fails to parse, the loop stops and the gates read before it are still returned.
     */
    public JSONObject findAllGate() {
        JSONArray retJson = new JSONArray();
        Cursor c = null;
        try {
            checkDBNull();
            c = db.rawQuery("SELECT * FROM Gate", null);
            while (c.moveToNext()) {

                JSONObject temp = new JSONObject();
                temp.put("id", c.getInt(c.getColumnIndex("id")));
                temp.put("tid", c.getInt(c.getColumnIndex("tid")));
                temp.put("isNeedPay", c.getInt(c.getColumnIndex("isNeedPay")));
                temp.put("progress", c.getInt(c.getColumnIndex("progress")));
                temp.put("subCount", c.getInt(c.getColumnIndex("subCount")));
                JSONObject strObject = new JSONObject(c.getString(c.getColumnIndex("str")));
                if (strObject != null) {
                    temp.put("str", strObject);
                }
                retJson.put(temp);
            }
            c.close();
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            e.printStackTrace();
        }

        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("gates",retJson);
            resultJson.put("version",0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Binds tid and sort as string arguments, so tid 5 and sort 2 become "5" and "2". Returns the
     * parsed str of the first matching row, or null when no row matches or an error occurs.
     */
    public JSONObject findSubGateByTidAndSort(int tid, int sort) {
        JSONObject resultJson = null;
        Cursor c = null;
        try {
            checkDBNull();
            c = db.rawQuery("SELECT * FROM SubGate where tid=? and sort=?", new String[]{String.valueOf(tid), String.valueOf(sort)});
            if (c.moveToNext()) {
                resultJson = new JSONObject(c.getString(c.getColumnIndex("str")));
            }
            c.close();
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * Collects the parsed str of every SubGate row with this tid. An empty array means no rows
     * matched. A parse error returns the objects gathered before the failing row.
     */
    public JSONArray findSubGateByTid(int tid) {
        JSONArray resultJson = new JSONArray();
        Cursor c = null;
        try {
            checkDBNull();
            c = db.rawQuery("SELECT * FROM SubGate where tid=?", new String[]{String.valueOf(tid)});
            while (c.moveToNext()) {
                JSONObject tmp = new JSONObject(c.getString(c.getColumnIndex("str")));
                if (tmp != null) {
                    resultJson.put(tmp);
                }
            }
            c.close();
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            e.printStackTrace();
        }
        return resultJson;
    }
    /**
     * Does nothing when the database was never opened.
     */
    public void closeDB() {
        if (db != null) {
            db.close();
        }
    }
}
