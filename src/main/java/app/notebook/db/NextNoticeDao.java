/*
 * Reads and writes rows of the nextNotice table through the database held by NoteStore. Each row
 * is tied to a note id. Notices are inserted with their timing fields. They are fetched in one of
 * two ways: by an exact day, hour and minute when ruler is 0, or by a day before a bound when
 * ruler is 1. They can be removed one note at a time or all at once.
 */
package app.notebook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NextNoticeDao {
    public static NextNoticeDao instance = null;
    public Context context;
    public SQLiteDatabase database;

    public NextNoticeDao(Context context) {
        this.context = context;
        this.database = NoteStore.getInstance(context).getDatabase();
    }

    /**
     * The first call creates the shared instance, and every later call reuses it and ignores its
     * own context argument.
     */
    public static NextNoticeDao getInstance(Context context){
        if(instance==null){
            instance = new NextNoticeDao(context);
        }
        return instance;
    }

    public int deleteAllNotices(){
        return database.delete("nextNotice",null,null);
    }


    public int deleteNotice(long noteId){
        return database.delete("nextNotice",
                "noteid = ? ",new String[]{String.valueOf(noteId)});
    }

    /**
     * Returns the new row id, or -1 when insert reports a failure. If an exception is thrown, the
     * trace is printed and 0 is returned.
     */
    public long insertNotice(long noteId,String title,int type,int day,
                             int hour,int minute,int cycle,int notice,int ruler){
        long rs = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("noteid", noteId);
            values.put("title", title);
            values.put("type", type);
            values.put("day", day);
            values.put("hour", hour);
            values.put("minute", minute);
            values.put("cycle", cycle);
            values.put("notice", notice);
            values.put("ruler", ruler);
            rs = database.insert("nextNotice", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public Cursor queryNoticesAt(int day,int hour,int minute){
        String selection = "ruler=0 AND day=? AND hour=? AND minute=?";
        String[] selectionArgs = new String[]{String.valueOf(day),String.valueOf(hour),String.valueOf(minute)};
        Cursor cursor = database.query("nextNotice",
                NoteStore.NextNoticeColumns.columns,selection,
                selectionArgs,null,null,null);
        return cursor;
    }

    /**
     * The comparison is strict: with day 5, rows with day 4 are returned but rows with day 5 are
     * not. As with queryNoticesAt, the caller gets an open cursor and must close it.
     */
    public Cursor queryDueRulerNotices(int day){
        String selection = "ruler=1 AND day<?";
        String[] selectionArgs = new String[]{String.valueOf(day)};
        Cursor cursor = database.query("nextNotice",
                NoteStore.NextNoticeColumns.columns,selection,
                selectionArgs,null,null,null);
        return cursor;
    }

}
