/*
 * Keeps inserted rows in memory and answers every query with all of them, ignoring selection and
 * sort; delete and update change nothing and return 0.
 */
package com.quadatec.t2.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the account app's provider content://com.letv.account.userinfo/uid_for_sdk: rows of
 * uid, nick_name, letvaccount_auth_code and letvaccount_auth_appid, kept in memory. insert adds a
 * row.
 */
public class UserInfoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.letv.account.userinfo";
    private static final String[] COLUMNS = { "uid", "nick_name", "letvaccount_auth_code", "letvaccount_auth_appid" };
    private final List<ContentValues> mRows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : mRows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.getAsString(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        mRows.add(new ContentValues(values));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
