/*
 * Keeps one reminder row per note in the remind table and answers the calendar queries that select
 * reminders by solar or lunar year and month and by cycle value. It writes through the same
 * SQLiteDatabase that NoteStore opened, and NoteStore calls saveRemind and deleteByNoteId whenever
 * a note's data JSON changes. After a save, the note is handed to ReminderManager for scheduling;
 * deletes also clear the matching NextNoticeDao entries. Saves and deletes that change rows post
 * an EmptyEvent on the default EventBus.
 */
package app.notebook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.folder.model.EmptyEvent;
import app.note.reminder.ReminderManager;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindStore {
    /**
     * Same table name as NoteDbHelper.REMIND_TABLE_NAME, which cannot be reached from here because
     * that helper class is private to NoteStore.
     */
    private static final String REMIND_TABLE_NAME = "remind";

    public Context m_context;
    public static RemindStore s_instance;
    /**
     * Taken from NoteStore once, at construction. NoteStore.getInstance opens the database first
     * if needed, so this is the same handle NoteStore uses.
     */
    public SQLiteDatabase s_database;

    public RemindStore(Context context)
    {
        m_context = context;
        s_database = NoteStore.getInstance(m_context).getDatabase();
    }

    /**
     * Single instance. The context from the first call is kept and later arguments are ignored.
     */
    public static RemindStore getInstance(Context context){
        if(s_instance == null){
            s_instance = new RemindStore(context);
        }

        return s_instance;
    }

    /**
     * Writes the note's reminder from the remind JSON and returns the rows updated or the new row
     * id. It returns 0 without writing when remind is null or has no y key, and also when an
     * exception is thrown before any write. Missing numeric keys become 0 through optInt. notice
     * is stored as JSON array text, or as an empty array when absent.
     */
    public long saveRemind(long noteid, String noteTitle, JSONObject remind){
        long result = 0L;
        try{
            if (remind == null || !remind.has("y"))
            {
                return result;
            }

            ContentValues values = new ContentValues();
            values.put(NoteStore.RemindColumns.NOTEID, noteid);
            values.put(NoteStore.RemindColumns.TITLE, noteTitle);
            values.put(NoteStore.RemindColumns.TYPE, remind.optInt("type", 0));
            values.put(NoteStore.RemindColumns.YEAR, remind.optInt("y"));
            values.put(NoteStore.RemindColumns.MONTH, remind.optInt("m"));
            values.put(NoteStore.RemindColumns.DATE, remind.optInt("d"));
            values.put(NoteStore.RemindColumns.HOUR, remind.optInt("h"));
            values.put(NoteStore.RemindColumns.MINUTE, remind.optInt("mt"));
            values.put(NoteStore.RemindColumns.LUNAR, remind.optInt("lunar"));
            values.put(NoteStore.RemindColumns.CYCLE, remind.optInt("cycle"));
            JSONArray notice = remind.optJSONArray("notice");
            values.put(NoteStore.RemindColumns.NOTICE, notice != null ? notice.toString() : "[]");
            // Updating by noteid first and inserting only when nothing matched keeps a single
            // reminder row per note. For example, saving the same note twice updates the first row
            // instead of adding a second one.
            result = s_database.update(REMIND_TABLE_NAME,
                    values,
                    NoteStore.RemindColumns.NOTEID + " = ?",
                    new String[]{""+noteid});

            if(result < 1){
                result = s_database.insert(REMIND_TABLE_NAME, null, values);
            }

            // Scheduling is requested whatever the write returned, as long as no exception was
            // thrown before this line.
            ReminderManager.getInstance(m_context).scheduleReminder(noteid);

            // Listeners are notified only when a row was updated or inserted.
            if(result > 0){
                EventBus.getDefault().post(new EmptyEvent());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the reminder rows for one note; saveRemind keeps this to a single row.
     */
    public Cursor queryByNoteId(long noteId){
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.NOTEID + "=?",
                new String[]{String.valueOf(noteId)},
                null,
                null,
                null);
    }

    /**
     * 获取该农历月的非循环提醒
     */
    public Cursor queryLunarMonth(int lunarYear, int month){
        // Matches non-repeating lunar reminders whose stored year and month equal the arguments;
        // the day is not filtered.
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.LUNAR + "=1" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=0" + " AND "
                        + NoteStore.RemindColumns.YEAR + "=?" + " AND "
                        + NoteStore.RemindColumns.MONTH + "=?",
                new String[]{String.valueOf(lunarYear), String.valueOf(month)},
                null,
                null,
                null);
    }

    /**
     * 获取该阳历月的非循环提醒
     */
    public Cursor querySolarMonth(int solarYear, int month){
        // Matches non-repeating solar reminders by exact year and month, like queryLunarMonth; the
        // day is not filtered.
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.LUNAR + "=0" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=0" + " AND "
                        + NoteStore.RemindColumns.YEAR + "=?" + " AND "
                        + NoteStore.RemindColumns.MONTH + "=?",
                new String[]{String.valueOf(solarYear), String.valueOf(month)},
                null,
                null,
                null);
    }

    /**
     * 获取起始不晚于该农历月的 cycle=2 提醒
     */
    public Cursor queryLunarCycle2Before(int lunarYear, int lunarMonth){
        // Matches lunar reminders with cycle 2 that start in or before the given month. For
        // arguments year 11 and month 5, it matches a start of year 10 month 11 or year 11 month
        // 5, but not year 11 month 6.
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.LUNAR + "=1" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=2" + " AND ( "
                        + NoteStore.RemindColumns.YEAR + "<?" + " OR "
                        + "(" + NoteStore.RemindColumns.YEAR + "=?" + " AND " + NoteStore.RemindColumns.MONTH + "<=?))",
                new String[]{String.valueOf(lunarYear), String.valueOf(lunarYear), String.valueOf(lunarMonth)},
                null,
                null,
                null);
    }

    /**
     * 获取起始不晚于该阳历月的 cycle=2 提醒
     */
    public Cursor querySolarCycle2Before(int solarYear, int solarMonth){
        // Matches solar reminders with cycle 2, using the same in-or-before comparison as
        // queryLunarCycle2Before.
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.LUNAR + "=0" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=2" + " AND ( "
                        + NoteStore.RemindColumns.YEAR + "<?" + " OR "
                        + "(" + NoteStore.RemindColumns.YEAR + "=?" + " AND " + NoteStore.RemindColumns.MONTH + "<=?))",
                new String[]{String.valueOf(solarYear), String.valueOf(solarYear), String.valueOf(solarMonth)},
                null,
                null,
                null);
    }

    /**
     * 获取起始不晚于该农历月的 cycle=3 提醒
     */
    public Cursor queryLunarCycle3Before(int lunarYear, int lunarMonth){
        // Matches lunar reminders with cycle 3, using the same in-or-before comparison on year and
        // month as the cycle 2 queries.
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.LUNAR + "=1" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=3" + " AND ( "
                        + NoteStore.RemindColumns.YEAR + "<?" + " OR "
                        + "(" + NoteStore.RemindColumns.YEAR + "=?" + " AND " + NoteStore.RemindColumns.MONTH + "<=?))",
                new String[]{String.valueOf(lunarYear), String.valueOf(lunarYear), String.valueOf(lunarMonth)},
                null,
                null,
                null);
    }

    /**
     * 获取起始不晚于该阳历月的 cycle=3 提醒
     */
    public Cursor querySolarCycle3Before(int solarYear, int solarMonth){
        // Matches solar reminders with cycle 3, using the same in-or-before comparison on year and
        // month.
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.LUNAR + "=0" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=3" + " AND ( "
                        + NoteStore.RemindColumns.YEAR + "<?" + " OR "
                        + "(" + NoteStore.RemindColumns.YEAR + "=?" + " AND " + NoteStore.RemindColumns.MONTH + "<=?))",
                new String[]{String.valueOf(solarYear), String.valueOf(solarYear), String.valueOf(solarMonth)},
                null,
                null,
                null);
    }

    /**
     * 获取该农历月中起始年不晚于该年的 cycle=4 提醒
     */
    public Cursor queryLunarCycle4Month(int lunarYear, int lunarMonth){
        // Matches lunar reminders with cycle 4 in exactly this month whose start year is not after
        // the given year; the day is not filtered.
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.LUNAR + "=1" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=4" + " AND "
                        + NoteStore.RemindColumns.YEAR + "<=? AND "
                        + NoteStore.RemindColumns.MONTH + "=?",
                new String[]{String.valueOf(lunarYear), String.valueOf(lunarMonth)},
                null,
                null,
                null);
    }

    /**
     * 获取该阳历月中起始年不晚于该年的 cycle=4 提醒
     */
    public Cursor querySolarCycle4Month(int solarYear, int solarMonth){
        // Matches solar reminders with cycle 4 in the same way as queryLunarCycle4Month.
        return s_database.query(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.columns,
                NoteStore.RemindColumns.LUNAR + "=0" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=4" + " AND "
                        + NoteStore.RemindColumns.YEAR + "<=? AND "
                        + NoteStore.RemindColumns.MONTH + "=?",
                new String[]{String.valueOf(solarYear), String.valueOf(solarMonth)},
                null,
                null,
                null);
    }

    /**
     * 获取存在循环提醒的事件id
     */
    public Cursor queryCycleRemindNoteIds(){
        // Returns the note ids of reminders with any non-zero cycle, lunar or solar, with no date
        // filter.
        return s_database.query(REMIND_TABLE_NAME,
                new String[]{NoteStore.RemindColumns.NOTEID},
                NoteStore.RemindColumns.CYCLE + "!=0",
                null,
                null,
                null,
                null);
    }

    /**
     * 获取农历非循环、日期不早于该日的提醒的事件id
     */
    public Cursor queryUpcomingLunarNoteIds(int lunarYear, int lunarMonth, int lunarDate){
        // For example, (10, 5, 20) matches (11, 1, 1), (10, 6, 1) and (10, 5, 20) but not
        // (10, 5, 19).
        return s_database.query(REMIND_TABLE_NAME,
                new String[]{NoteStore.RemindColumns.NOTEID},
                NoteStore.RemindColumns.LUNAR + "=1" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=0" + " AND "
                        + "(" + NoteStore.RemindColumns.YEAR + ">?" + " OR ( "
                        + NoteStore.RemindColumns.YEAR + "=?" + " AND "
                        + NoteStore.RemindColumns.MONTH + ">?" + ")"
                        + " OR (" + NoteStore.RemindColumns.YEAR + "=?" + " AND "
                        + NoteStore.RemindColumns.MONTH + "=?" + " AND "
                        + NoteStore.RemindColumns.DATE + ">=?))",
                new String[]{String.valueOf(lunarYear), String.valueOf(lunarYear), String.valueOf(lunarMonth),
                        String.valueOf(lunarYear), String.valueOf(lunarMonth), String.valueOf(lunarDate)},
                null,
                null,
                null);
    }

    /**
     * 获取阳历非循环、日期不早于该日的提醒的事件id
     */
    public Cursor queryUpcomingSolarNoteIds(int solarYear, int solarMonth, int solarDate){
        // Filters on LUNAR=0 and CYCLE=0, with the same year, month and day comparison as
        // queryUpcomingLunarNoteIds.
        return s_database.query(REMIND_TABLE_NAME,
                new String[]{NoteStore.RemindColumns.NOTEID},
                NoteStore.RemindColumns.LUNAR + "=0" + " AND "
                        + NoteStore.RemindColumns.CYCLE + "=0" + " AND "
                        + "(" + NoteStore.RemindColumns.YEAR + ">?" + " OR ( "
                        + NoteStore.RemindColumns.YEAR + "=?" + " AND "
                        + NoteStore.RemindColumns.MONTH + ">?" + ")"
                        + " OR (" + NoteStore.RemindColumns.YEAR + "=?" + " AND "
                        + NoteStore.RemindColumns.MONTH + "=?" + " AND "
                        + NoteStore.RemindColumns.DATE + ">=?))",
                new String[]{String.valueOf(solarYear), String.valueOf(solarYear), String.valueOf(solarMonth),
                        String.valueOf(solarYear), String.valueOf(solarMonth), String.valueOf(solarDate)},
                null,
                null,
                null);
    }

    /**
     * Empties the whole remind table, not only the rows of synced notes, then asks NextNoticeDao
     * to delete all notices. The event is posted only when reminder rows were removed.
     */
    public void clearAll()
    {
        long ret = s_database.delete(REMIND_TABLE_NAME, null, null);

        NextNoticeDao.getInstance(m_context).deleteAllNotices();

        if(ret > 0){
            EventBus.getDefault().post(new EmptyEvent());
        }
    }

    /**
     * Removes the note's reminder and its NextNoticeDao entries. The NextNoticeDao call runs even
     * when no reminder row existed, and the event is posted only when a row was deleted.
     */
    public void deleteByNoteId(long noteId){
        long ret = s_database.delete(REMIND_TABLE_NAME,
                NoteStore.RemindColumns.NOTEID + " = ? ",
                new String[]{String.valueOf(noteId)});

        NextNoticeDao.getInstance(m_context).deleteNotice(noteId);

        if(ret > 0){
            EventBus.getDefault().post(new EmptyEvent());
        }
    }
}
