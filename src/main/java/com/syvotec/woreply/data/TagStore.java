package com.syvotec.woreply.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * db adapter for tagged messages (table taged_messages).
 */
public class TagStore {
    private static Context context;
    private static DatabaseManager manager;
    private static TagStore instance;

    private TagStore() {
        manager = DatabaseManager.getInstance(context);
    }

    public static TagStore getInstance(Context ct) {
        if (ct != null) {
            TagStore.context = ct;
            if (instance == null)
                instance = new TagStore();
        }
        return instance;
    }

    /**
     * Deletes the tagged copy of the message with this id.
     *
     * @return true if a row was deleted
     */
    public boolean deleteTaggedMessage(String messageId) {
        SQLiteDatabase db = manager.getWritableDatabase();
        try {
            return db.delete("taged_messages", "id=?", new String[]{messageId}) > 0;
        } finally {
            manager.release();
        }
    }
}
