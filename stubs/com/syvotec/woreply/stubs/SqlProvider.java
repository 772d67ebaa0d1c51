package com.syvotec.woreply.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the stand-ins for the phone's content providers (SmsProvider, CallLogProvider,
 * ContactsProvider), which Robolectric lacks: an in-memory SQLite database. Each uri path names a
 * table, maybe narrowed to one value of a column (sms/inbox is type 1); a trailing number narrows
 * it to that _id. Selection, selectionArgs and sortOrder are handed to SQLite as given, so a
 * column the table lacks fails the call; each write notifies the observers of its uri.
 */
abstract class SqlProvider extends ContentProvider {
    private final String[] schema;
    private final Map<String, Path> paths = new HashMap<>();
    SQLiteDatabase db;

    static final class Path {
        final String readTable, writeTable, column, value;

        Path(String readTable, String writeTable, String column, String value) {
            this.readTable = readTable;
            this.writeTable = writeTable;
            this.column = column;
            this.value = value;
        }
    }

    static final class Where {
        final List<String> conditions = new ArrayList<>();
        final List<String> args = new ArrayList<>();

        Where and(String condition, String... values) {
            conditions.add(condition);
            args.addAll(Arrays.asList(values));
            return this;
        }

        String sql() {
            return conditions.isEmpty() ? null : TextUtils.join(" AND ", conditions);
        }

        String[] args() {
            return args.toArray(new String[0]);
        }
    }

    SqlProvider(String... schema) {
        this.schema = schema;
    }

    /** Serves uri's path: rows of readTable, written to writeTable, with column = value if column is set. */
    void add(Uri uri, String readTable, String writeTable, String column, String value) {
        paths.put(TextUtils.join("/", uri.getPathSegments()), new Path(readTable, writeTable, column, value));
    }

    /** Fills in what the provider sets itself on insert (e.g. the date). */
    abstract void complete(Path path, ContentValues values);

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : schema) {
            db.execSQL(statement);
        }
        return true;
    }

    private static boolean isRow(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return !segments.isEmpty() && TextUtils.isDigitsOnly(uri.getLastPathSegment());
    }

    Path path(Uri uri) {
        List<String> segments = uri.getPathSegments();
        Path path = paths.get(TextUtils.join("/", isRow(uri) ? segments.subList(0, segments.size() - 1) : segments));
        if (path == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return path;
    }

    Where where(Uri uri, String selection, String[] selectionArgs) {
        Path path = path(uri);
        Where where = new Where();
        if (path.column != null) {
            where.and(path.column + "=?", path.value);
        }
        if (isRow(uri)) {
            where.and("_id=?", uri.getLastPathSegment());
        }
        if (!TextUtils.isEmpty(selection)) {
            where.and("(" + selection + ")", selectionArgs == null ? new String[0] : selectionArgs);
        }
        return where;
    }

    Cursor select(Uri uri, String[] projection, Where where, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(path(uri).readTable);
        Cursor cursor = builder.query(db, projection, where.sql(), where.args(), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private int notifyChange(Uri uri, int count) {
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, where(uri, selection, selectionArgs), sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return (isRow(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + path(uri).writeTable;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Path path = path(uri);
        if (isRow(uri)) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (path.column != null) {
            row.put(path.column, path.value);
        }
        complete(path, row);
        Uri inserted = ContentUris.withAppendedId(uri, db.insertOrThrow(path.writeTable, null, row));
        notifyChange(inserted, 1);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        return notifyChange(uri, db.update(path(uri).writeTable, values, where.sql(), where.args()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        return notifyChange(uri, db.delete(path(uri).writeTable, where.sql(), where.args()));
    }
}
