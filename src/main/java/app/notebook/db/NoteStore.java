/*
 * Keeps notes and folders in a local SQLite database and records, per row, whether each change
 * still has to reach a server. Local edits set flag to insert, update or delete and set syn to
 * SYN_NONE. The methods that apply server results write SYN_YES or remove rows outright. Rows that
 * never received a sid are deleted at once, while rows with a sid are only marked FLAG_DELETE so
 * the deletion can be uploaded. Note writes through upsertNote or updateNoteData also save or
 * remove the note's reminder through RemindStore. getInstance must run first, because it opens the
 * database that every other method reads through the static s_database.
 */
package app.notebook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

public class NoteStore
{
    /**
     * Shared by all NoteStore instances; each constructor call replaces it with a new helper.
     */
    public static NoteDbHelper            s_helper;
    /**
     * Opened by the first getInstance call and reused afterwards by this class and by RemindStore;
     * every query and write here assumes it is non-null.
     */
    public static SQLiteDatabase          s_database;
    /**
     * Single instance handed out by getInstance.
     */
    public static NoteStore               s_instance;
    /**
     * Context kept from the call that created the instance; it is passed on to RemindStore for
     * reminder updates.
     */
    public Context                        m_context;

    /**
     * Constructing directly still replaces the shared s_helper but does not open s_database; only
     * getInstance opens it.
     */
    public NoteStore(Context context)
    {
        m_context = context;
        s_helper = new NoteDbHelper(m_context);
    }

    /**
     * Creates the instance on the first call and opens the writable database if it is not open
     * yet. Later calls ignore their context and return the same instance.
     */
    public static NoteStore getInstance(Context context)
    {
        if (s_instance == null)
        {
            s_instance = new NoteStore(context);
        }

        if (s_database == null)
        {
            s_database = s_helper.getWritableDatabase();
        }

        return s_instance;
    }

    /**
     * Returns the shared handle; RemindStore takes its database from here, so both classes write
     * through the same SQLiteDatabase object.
     */
    public SQLiteDatabase getDatabase(){
        return s_database;
    }

    /**
     * I. 更新数据到本地调用
     */
    public long saveNote(
            final long id, final long folderId,
            final String title, final String desc, final String pics,
            final String data,
            final long dateAdd)
    {
        // Saves a note edited in the app. A negative id creates a row and any other id rewrites
        // that row; both cases set syn to SYN_NONE so queryUnsyncedNotes picks the note up.
        // dateAdd is used only for new rows, while date_modify is always the current time.
        ContentValues values = new ContentValues();
        long dateModify = (new Date()).getTime();
        // Only new rows get FLAG_INSERT and a creation time. An update puts the id into the values
        // and leaves date_add out, so an existing note keeps its creation time.
        if (id < 0)
        {
            values.put(NoteColumns.FLAG, FlagConst.FLAG_INSERT);
            values.put(NoteColumns.DATE_ADD, dateAdd);
        }
        else
        {
            values.put(NoteColumns.ID, id);
            values.put(NoteColumns.FLAG, FlagConst.FLAG_UPDATE);
        }

        // changed locally, not yet synced
        values.put(NoteColumns.SYN, FlagConst.SYN_NONE);

        values.put(NoteColumns.FOLDER_ID, folderId);
        values.put(NoteColumns.TITLE, title);
        values.put(NoteColumns.DESC, desc);
        values.put(NoteColumns.PICS, pics);
        values.put(NoteColumns.DATA, data);
        values.put(NoteColumns.DATE_MODIFY, dateModify);

        // Returns what upsertNote returns: the new row id for an insert, or the count of updated
        // rows for an existing id.
        return upsertNote(id, values);
    }

    /**
     * Writes the values, then syncs the reminder from the data JSON. A negative id inserts and
     * returns the new row id, which also becomes the reminder's note id. Any other id updates by
     * id and returns the number of rows changed, so callers get an id in one case and a count in
     * the other.
     */
    public final long upsertNote(long id, ContentValues values)
    {
        long ret = id;
        if(id < 0){
            id = s_database.insert(NoteDbHelper.NOTEBOOK_TABLE_NAME, null, values);
            ret = id;
        }else{
            ret = s_database.update(NoteDbHelper.NOTEBOOK_TABLE_NAME, values, NoteColumns.ID + " = ?", new String[]{""+id});
        }

        // JSON parse errors and reminder errors are caught and printed, so the note write above
        // stands and its result is still returned.
        try{
            String title = values.getAsString(NoteColumns.TITLE);
            String desc = values.getAsString(NoteColumns.DESC);
            String data = values.getAsString(NoteColumns.DATA);

            // An empty data string leaves any existing reminder as it is; only non-empty JSON
            // decides between saving and deleting.
            if(!TextUtils.isEmpty(data)){
                JSONObject object = new JSONObject(data);
                JSONObject remind = object.optJSONObject("remind");
                if(remind != null){
                    // The reminder title falls back from title to desc to a fixed placeholder and
                    // is then cut to 15 characters. For example, an empty title with a
                    // 20-character desc gives the first 15 characters of desc.
                    if(TextUtils.isEmpty(title)){
                        title = desc;
                    }

                    if(TextUtils.isEmpty(title)){
                        title = "无标题";
                    }else if(title.length() > 15){
                        title = title.substring(0, 15);
                    }

                    // A remind object in the JSON saves or replaces the note's single reminder,
                    // keyed by the id resolved above.
                    RemindStore.getInstance(m_context).saveRemind(id, title, remind);
                }else{
                    // Valid JSON with no remind object removes the note's reminder and its
                    // NextNoticeDao entries.
                    RemindStore.getInstance(m_context).deleteByNoteId(id);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Used after the server has assigned a sid to a locally created note. It stores the sid and
     * sets SYN_YES, leaves flag and dates unchanged, and returns the number of rows updated.
     */
    public long updateNoteSid(long note_id, String sid){
        ContentValues values = new ContentValues();
        values.put(NoteColumns.SID, sid);
        values.put(NoteColumns.SYN, FlagConst.SYN_YES);
        return s_database.update(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                values,
                NoteColumns.ID + " = ?",
                new String[] { String.valueOf(note_id)});
    }

    /**
     * Sets SYN_YES on the notes matched by sid after an upload. The sid is bound as the LIKE
     * pattern with no wildcards added, and the count of updated rows is returned.
     */
    public long markNoteSynced(String sid)
    {
        ContentValues values = new ContentValues();
        values.put(NoteColumns.SYN, FlagConst.SYN_YES);
        return s_database.update(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                                 values,
                                 NoteColumns.SID + " LIKE ?",
                                 new String[] { sid });
    }

    /**
     * Returns at most 20 notes whose syn is SYN_NONE, in no set order. Rows flagged FLAG_DELETE
     * are included, so a sync pass also sees local deletions. Once earlier rows are marked synced,
     * a later call returns the next batch.
     */
    public Cursor queryUnsyncedNotes()
    {
        return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                                NoteColumns.COLUMNS,
                                NoteColumns.SYN + " = ? ",
                                new String[] { String.valueOf(FlagConst.SYN_NONE) },
                                null,
                                null,
                                null,
                                "20");
    }

    /**
     * Pages through a folder's non-deleted notes, newest date_add first, 20 at a time. A date
     * below 1 gives the first page. Passing the date_add of the last row already shown gives the
     * next page; for example, date 1000 returns only notes whose date_add is below 1000.
     */
    public Cursor queryNotesInFolder(long date, long folderId)
    {
        if (date < 1)
        {
            return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    NoteColumns.COLUMNS,
                    NoteColumns.FLAG + " !=? AND " + NoteColumns.FOLDER_ID + "=?",
                    new String[]{String.valueOf(FlagConst.FLAG_DELETE), String.valueOf(folderId)},
                    null,
                    null,
                    NoteColumns.DATE_ADD + " DESC",
                    "20");
        }
        else
        {
            return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    NoteColumns.COLUMNS,
                    NoteColumns.FLAG + "!=? AND " + NoteColumns.FOLDER_ID + "=? AND " + NoteColumns.DATE_ADD + " <?",
                    new String[]{String.valueOf(FlagConst.FLAG_DELETE), String.valueOf(folderId), String.valueOf(date)},
                    null,
                    null,
                    NoteColumns.DATE_ADD + " DESC",
                    "20");
        }
    }

    /**
     * Same paging by date_add as queryNotesInFolder, but across all folders.
     */
    public Cursor queryNotesBefore(long date)
    {
        if (date < 1)
        {
            return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    NoteColumns.COLUMNS,
                    NoteColumns.FLAG + " !=? ",
                    new String[]{String.valueOf(FlagConst.FLAG_DELETE)},
                    null,
                    null,
                    NoteColumns.DATE_ADD + " DESC",
                    "20");
        }
        else
        {
            return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    NoteColumns.COLUMNS,
                    NoteColumns.FLAG + "!=? AND " + NoteColumns.DATE_ADD + " <?",
                    new String[]{String.valueOf(FlagConst.FLAG_DELETE), String.valueOf(date)},
                    null,
                    null,
                    NoteColumns.DATE_ADD + " DESC",
                    "20");
        }
    }

    /**
     * Matches the keyword anywhere in title or desc, using the same 20-row paging by date_add. The
     * keyword is bound as a parameter, and any % or _ it contains still acts as a LIKE wildcard.
     */
    public Cursor searchNotes(String keyword, long date)
    {
        if (date < 1)
        {
            return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    NoteColumns.COLUMNS,
                    NoteColumns.FLAG + " !=? AND " + "(" + NoteColumns.TITLE + " LIKE ? OR " + NoteColumns.DESC + " LIKE ?" + ")",
                    new String[]{String.valueOf(FlagConst.FLAG_DELETE), "%" + keyword + "%", "%" + keyword + "%"},
                    null,
                    null,
                    NoteColumns.DATE_ADD + " DESC",
                    "20");
        }
        else
        {
            return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    NoteColumns.COLUMNS,
                    NoteColumns.FLAG + "!=? AND " + NoteColumns.DATE_ADD + " <? AND " + "(" + NoteColumns.TITLE + " LIKE ? OR " + NoteColumns.DESC + " LIKE ?" + ")",
                    new String[]{String.valueOf(FlagConst.FLAG_DELETE), String.valueOf(date), "%" + keyword + "%", "%" + keyword + "%"},
                    null,
                    null,
                    NoteColumns.DATE_ADD + " DESC",
                    "20");
        }
    }

    /**
     * A row whose sid is empty or NULL was never on the server, so it is removed at once. A row
     * with a sid is kept as FLAG_DELETE with SYN_NONE so the deletion can be uploaded. The
     * reminder is removed only when one of these writes changed a row, so an unknown id changes
     * nothing.
     */
    public void deleteNote(final long id)
    {
        Cursor c = s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                                    new String[] { NoteColumns.SID },
                                    NoteColumns.ID + " = ? ",
                                    new String[] { String.valueOf(id) },
                                    null,
                                    null,
                                    null);
        String sid = null;
        if (c != null)
        {
            if (c.moveToFirst())
            {
                // A missing row leaves sid null, which takes the physical-delete branch; that
                // delete then matches nothing.
                sid = c.getString(0);
            }
            c.close();
        }

        int ret = 0;
        if (TextUtils.isEmpty(sid))
        { // delete actually
            ret = s_database.delete(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                                    NoteColumns.ID + " = ? ",
                                    new String[] { String.valueOf(id) });
        }
        else{
            // otherwise mark the flag
            long now = (new Date()).getTime();

            ContentValues values = new ContentValues();
            values.put(NoteColumns.ID, id);
            values.put(NoteColumns.FLAG, FlagConst.FLAG_DELETE);
            values.put(NoteColumns.SYN, FlagConst.SYN_NONE);
            values.put(NoteColumns.DATE_MODIFY, now);
            ret = s_database.update(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    values,
                    NoteColumns.ID + " = ?",
                    new String[]{String.valueOf(id)});
        }

        if(ret > 0){
            RemindStore.getInstance(m_context).deleteByNoteId(id);
        }
    }

    /**
     * Soft-deletes every note in the folder whatever its current flag, clears their reminders,
     * then removes deleted rows that never had a sid. When the folder holds no notes, the update
     * changes nothing and the remaining steps are skipped.
     */
    public void deleteNotesInFolder(long folderId){
        ContentValues values = new ContentValues();
        long now = (new Date()).getTime();
        values.put(NoteColumns.FLAG, FlagConst.FLAG_DELETE);
        values.put(NoteColumns.SYN, FlagConst.SYN_NONE);
        values.put(NoteColumns.DATE_MODIFY, now);
        long ret = s_database.update(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                values,
                NoteColumns.FOLDER_ID + " = ?",
                new String[]{String.valueOf(folderId)});
        if(ret > 0){
            // No flag filter here, so this returns every row of the folder, including rows deleted
            // earlier; after the update above all of them are FLAG_DELETE.
            Cursor cursor = s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    new String[]{NoteColumns.ID},
                    NoteColumns.FOLDER_ID + " = ?",
                    new String[]{String.valueOf(folderId)},
                    null,
                    null,
                    null);

            RemindStore remindStore = RemindStore.getInstance(m_context);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    do{
                        remindStore.deleteByNoteId(cursor.getLong(0));
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }

            // This delete is not limited to the folder. It removes every FLAG_DELETE row that was
            // never synced, whose sid is empty or NULL.
            s_database.delete(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    NoteColumns.FLAG + "=? AND IFNULL(" + NoteColumns.SID + ", '') LIKE '' ",
                    new String[]{String.valueOf(FlagConst.FLAG_DELETE)});
        }
    }

    /**
     * Removes every note and folder whose sid is non-NULL and keeps rows whose sid is NULL.
     * Reminders are then cleared for all notes, including the kept ones. The folder delete uses
     * NoteColumns.SID, which has the same column name as FolderColumns.SID.
     */
    public void clearAll()
    {
        s_database.delete(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                          NoteColumns.SID + " IS NOT NULL ",
                          null);
        s_database.delete(NoteDbHelper.FOLDER_TABLE_NAME,
                          NoteColumns.SID + " IS NOT NULL ",
                          null);

        RemindStore.getInstance(m_context).clearAll();
    }

    /**
     * Returns the note with this id unless it is flagged FLAG_DELETE, in which case the cursor is
     * empty.
     */
    public Cursor queryNote(final long id)
    {
        return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                                NoteColumns.COLUMNS,
                                NoteColumns.ID + " = ? AND " + NoteColumns.FLAG + " !=? ",
                                new String[] { String.valueOf(id), String.valueOf(FlagConst.FLAG_DELETE) },
                                null,
                                null,
                                null);
    }

    /**
     * Replaces only the data JSON of an existing note and marks it FLAG_UPDATE and unsynced; a
     * negative id returns 0 without writing. It then reads the stored title and desc to name the
     * reminder, and returns the updated-row count.
     */
    public long updateNoteData(final long id, final String data)
    {
        if (id < 0)
        {
            return 0;
        }

        ContentValues values = new ContentValues();
        long now = (new Date()).getTime();
        values.put(NoteColumns.ID, id);
        values.put(NoteColumns.FLAG, FlagConst.FLAG_UPDATE);
        values.put(NoteColumns.SYN, FlagConst.SYN_NONE);
        values.put(NoteColumns.DATA, data);
        values.put(NoteColumns.DATE_MODIFY, now);

        long ret = s_database.update(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                values,
                NoteColumns.ID + " = ?",
                new String[]{String.valueOf(id)});

        try{
            Cursor cursor = s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    new String[]{NoteColumns.TITLE, NoteColumns.DESC},
                    NoteColumns.ID + " = ? ",
                    new String[]{String.valueOf(id)},
                    null,
                    null, null);
            // Both stay null when no row has this id, which leads to the placeholder reminder
            // title.
            String title = null, desc = null;
            if(cursor != null){
                if(cursor.moveToFirst()){
                    title = cursor.getString(0);
                    desc = cursor.getString(1);
                }
                cursor.close();
            }

            if(!TextUtils.isEmpty(data)){
                JSONObject object = new JSONObject(data);
                JSONObject remind = object.optJSONObject("remind");
                if(remind != null){
                    // Prefers title and falls back to desc, the same order as upsertNote, with the
                    // same placeholder and 15-character cut.
                    if(!TextUtils.isEmpty(title)){
                        desc = title;
                    }
                    if(TextUtils.isEmpty(desc)){
                        desc = "无标题";
                    }else if(desc.length() > 15){
                        desc = desc.substring(0, 15);
                    }
                    RemindStore.getInstance(m_context).saveRemind(id, desc,  remind);
                }else{
                    RemindStore.getInstance(m_context).deleteByNoteId(id);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Writes pics and data by id without changing flag, syn or date_modify, so the note is not
     * queued for upload and its reminder is left as it was. The id is bound as given, and the
     * count of updated rows is returned.
     */
    public long updatePicsAndData(final String id, final String pics, final String data)
    {
        ContentValues values = new ContentValues();
        values.put(NoteColumns.PICS, pics);
        values.put(NoteColumns.DATA, data);

        return s_database.update(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                                 values,
                                 NoteColumns.ID + " = ?",
                                 new String[] { id });
    }

    /**
     * Groups non-deleted notes by folder_id: each row holds the folder id in column 0 and its note
     * count in column 1. Folders with no such notes do not appear.
     */
    public Cursor queryFolderCounts(){
        return s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                new String[]{NoteColumns.FOLDER_ID, "COUNT("+NoteColumns.FOLDER_ID+")"},
                NoteColumns.FLAG + " !=? ",
                new String[]{String.valueOf(FlagConst.FLAG_DELETE)},
                NoteColumns.FOLDER_ID,
                null,
                null);
    }

    /**
     * II. 网络请求返回更新
     * */
    public long insertSyncedNote(String sid, long folderId,
                                 String title, String desc, String pics, String data, long dateAdd, long dateModified)
    {
        // Applies a note received from the server. It is stored with FLAG_UPDATE and SYN_YES so it
        // is not sent back, and it either replaces the local row with the same sid or becomes a
        // new row.
        ContentValues values = new ContentValues();
        values.put(NoteColumns.SID, sid);
        values.put(NoteColumns.FLAG, FlagConst.FLAG_UPDATE);
        values.put(NoteColumns.SYN, FlagConst.SYN_YES);
        values.put(NoteColumns.FOLDER_ID, folderId);
        values.put(NoteColumns.TITLE, title);
        values.put(NoteColumns.DESC, desc);
        values.put(NoteColumns.PICS, pics);
        values.put(NoteColumns.DATA, data);
        values.put(NoteColumns.DATE_ADD, dateAdd);
        values.put(NoteColumns.DATE_MODIFY, dateModified);

        long ret = -1;
        // ret stays -1 when no row has this sid, which makes upsertNote insert. Otherwise the
        // first match's id makes it update that row, and the result is then a row count rather
        // than an id.
        Cursor cursor = s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                new String[]{NoteColumns.ID},
                NoteColumns.SID + " LIKE ? ",
                new String[]{sid},
                null,
                null,
                null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                ret = cursor.getLong(0);
            }

            cursor.close();
        }
        return upsertNote(ret, values);
    }

    /**
     * Applies a server-side deletion: removes the first note matching the sid outright, together
     * with its reminder. Returns the number of rows deleted, or 0 when no note has that sid.
     */
    public long deleteNoteBySid(String sid)
    {
        long id = -1;
        Cursor cursor = s_database.query(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                new String[]{NoteColumns.ID},
                NoteColumns.SID + " LIKE ? ",
                new String[]{sid},
                null,
                null,
                null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                id = cursor.getLong(0);
            }

            cursor.close();
        }

        long ret = 0;
        if(id > -1){
            ret = s_database.delete(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                    NoteColumns.ID + " = ? ",
                    new String[]{String.valueOf(id)});
            RemindStore.getInstance(m_context).deleteByNoteId(id);
        }
        return ret;
    }


    ///////////////////////////////////////////////////////////////

    public Cursor queryFolders()
    {
        // Returns all folders not flagged FLAG_DELETE, newest date_add first, with no row limit.
        return s_database.query(NoteDbHelper.FOLDER_TABLE_NAME,
                                FolderColumns.COLUMNS,
                                FolderColumns.FLAG + " != ?",
                                new String[] { String.valueOf(FlagConst.FLAG_DELETE)},
                                null,
                                null,
                                FolderColumns.DATE_ADD + " DESC");
    }

    /**
     * Returns every folder whose syn is SYN_NONE, deleted ones included. Unlike the 20-row note
     * batch, there is no limit.
     */
    public Cursor queryUnsyncedFolders()
    {
        return s_database.query(NoteDbHelper.FOLDER_TABLE_NAME,
                                FolderColumns.COLUMNS,
                                FolderColumns.SYN + " = ? ",
                                new String[] { String.valueOf(FlagConst.SYN_NONE) },
                                null,
                                null,
                                null);
    }

    /**
     * Marks the folders matching the sid as synced after an upload and returns the number updated.
     */
    public long markFolderSynced(String sid)
    {
        ContentValues values = new ContentValues();
        values.put(FolderColumns.SYN, FlagConst.SYN_YES);
        return s_database.update(NoteDbHelper.FOLDER_TABLE_NAME,
                                 values,
                                 FolderColumns.SID + " LIKE ?",
                                 new String[] { sid });
    }

    /**
     * Removes folder rows matching the sid outright; notes that point at the folder are not
     * changed.
     */
    public long deleteFolderBySid(String sid){
        return s_database.delete(NoteDbHelper.FOLDER_TABLE_NAME,
                FolderColumns.SID + " LIKE ? ",
                new String[]{sid});
    }

    /**
     * Applies a folder from the server: it updates rows matching the sid and inserts only when
     * none matched. The result is the updated-row count in the first case; in the second it is the
     * new row id, or -1 when the insert fails.
     */
    public long upsertSyncedFolder(String sid, String title, long dateAdd, long dateModify){
        long ret = -1L;
        ContentValues values = new ContentValues();
        values.put(FolderColumns.SID,sid);
        values.put(FolderColumns.FLAG, FlagConst.FLAG_UPDATE);
        values.put(FolderColumns.SYN, FlagConst.SYN_YES);
        values.put(FolderColumns.TITLE, title);
        values.put(FolderColumns.DATE_ADD, dateAdd);
        values.put(FolderColumns.DATE_MODIFY, dateModify);
        ret = s_database.update(NoteDbHelper.FOLDER_TABLE_NAME, values, FolderColumns.SID + " LIKE ?", new String[]{sid});
        if(ret < 1){
            ret = s_database.insert(NoteDbHelper.FOLDER_TABLE_NAME, null, values);
        }
        return ret;
    }

    /**
     * Follows the same rules as saveNote. A negative id inserts with FLAG_INSERT and date_add set
     * to now; any other id updates that row with FLAG_UPDATE. Returns the new row id or the
     * updated-row count, and does no reminder work.
     */
    public long saveFolder(final long id, final String title)
    {
        ContentValues values = new ContentValues();
        long dateModify = (new Date()).getTime();

        long ret = id;
        if (id < 0)
        {
            values.put(FolderColumns.FLAG, FlagConst.FLAG_INSERT);
            values.put(FolderColumns.DATE_ADD, dateModify);
        }
        else
        {
            values.put(FolderColumns.ID, id);
            values.put(FolderColumns.FLAG, FlagConst.FLAG_UPDATE);
        }

        values.put(FolderColumns.SYN, FlagConst.SYN_NONE);
        values.put(FolderColumns.TITLE, title);
        values.put(FolderColumns.DATE_MODIFY, dateModify);
        if(id < 0){
            ret = s_database.insert(NoteDbHelper.FOLDER_TABLE_NAME, null, values);
        }else{
            ret = s_database.update(NoteDbHelper.FOLDER_TABLE_NAME, values, FolderColumns.ID + " = ?", new String[]{""+id});
        }

        return ret;
    }

    /**
     * Uses the same rule as deleteNote: a row with an empty sid is removed outright. A row with a
     * sid, or an id with no row at all, falls through to the FLAG_DELETE update, which changes
     * nothing for a missing row. Notes in the folder are not changed here.
     */
    public void deleteFolder(final long id)
    {
        Cursor c = s_database.query(NoteDbHelper.FOLDER_TABLE_NAME,
                new String[] { FolderColumns.SID },
                FolderColumns.ID + " = ? ",
                new String[] { String.valueOf(id) },
                null,
                null,
                null);

        if (c != null)
        {
            // Both tests are needed: moveToFirst fails for an unknown id, and a non-empty sid
            // means the folder must stay as a FLAG_DELETE row until the deletion is synced.
            if (c.moveToFirst() && TextUtils.isEmpty(c.getString(0)))
            { // delete actually
                c.close();
                s_database.delete(NoteDbHelper.FOLDER_TABLE_NAME,
                                  FolderColumns.ID + " = ? ",
                                  new String[] { String.valueOf(id) });
                return;
            }
            c.close();
        }

        long now = (new Date()).getTime();
        ContentValues values = new ContentValues();
        values.put(FolderColumns.ID, id);
        values.put(FolderColumns.FLAG, FlagConst.FLAG_DELETE);
        values.put(FolderColumns.SYN, FlagConst.SYN_NONE);
        values.put(FolderColumns.DATE_MODIFY, now);

        s_database.update(NoteDbHelper.FOLDER_TABLE_NAME,
                                 values,
                                 FolderColumns.ID + " = ?",
                                 new String[] { String.valueOf(id) });
    }

    /**
     * Unlike queryNote, this does not filter out FLAG_DELETE, so a soft-deleted folder is still
     * returned.
     */
    public Cursor queryFolder(final long id)
    {
        return s_database.query(NoteDbHelper.FOLDER_TABLE_NAME,
                                FolderColumns.COLUMNS,
                                FolderColumns.ID + " = ? ",
                                new String[] { String.valueOf(id) },
                                null,
                                null,
                                null);
    }

    /**
     * Stores the server-assigned sid and sets SYN_YES after a folder's first upload; flag and
     * dates stay unchanged.
     */
    public long updateFolderSid(final long id, final String sid)
    {
        ContentValues values = new ContentValues();
        values.put(FolderColumns.SID, sid);

        values.put(FolderColumns.SYN, FlagConst.SYN_YES);

        return s_database.update(NoteDbHelper.FOLDER_TABLE_NAME,
                                 values,
                                 FolderColumns.ID + " = ?",
                                 new String[] { String.valueOf(id) });
    }

    /**
     * Finds the local id for a server sid with an exact match. Returns 0 when no folder has it,
     * the same value as the folder_id column default for notes.
     */
    public long getFolderIdBySid(String sid){
        long ret = 0L;
        Cursor cursor = s_database.query(NoteDbHelper.FOLDER_TABLE_NAME,
                new String[]{FolderColumns.ID},
                FolderColumns.SID + " = ? ",
                new String[]{sid},
                null,
                null,
                null);

        if(cursor != null){
            if(cursor.moveToFirst()){
                ret = cursor.getLong(0);
            }

            cursor.close();
        }

        return ret;
    }

    /**
     * Returns the sid of a local folder. The result is an empty string when no row exists, and
     * null when the row exists but its sid is NULL.
     */
    public String getFolderSid(long folder_id){
        String sid = "";
        Cursor cursor = s_database.query(NoteDbHelper.FOLDER_TABLE_NAME,
                new String[]{FolderColumns.SID},
                FolderColumns.ID + " = ? ",
                new String[]{String.valueOf(folder_id)},
                null,
                null,
                null);

        if(cursor != null){
            if(cursor.moveToFirst()){
                sid = cursor.getString(0);
            }

            cursor.close();
        }

        return sid;
    }

    /**
     * Moves a note to another folder and queues it for upload; a negative id returns 0 without
     * writing. The reminder is not touched, because data does not change.
     */
    public long moveNote(final long id, final long newFolderID)
    {
        if(id < 0){
            return 0;
        }

        ContentValues values = new ContentValues();

        long dateModify = (new Date()).getTime();

        values.put(NoteColumns.ID, id);
        values.put(NoteColumns.FLAG, FlagConst.FLAG_UPDATE);
        values.put(NoteColumns.SYN, FlagConst.SYN_NONE);
        values.put(NoteColumns.FOLDER_ID, newFolderID);
        values.put(NoteColumns.DATE_MODIFY, dateModify);

        long ret = s_database.update(NoteDbHelper.NOTEBOOK_TABLE_NAME,
                values,
                NoteColumns.ID + " = ?",
                new String[]{String.valueOf(id)});
        return ret;
    }

    /**
     * The FLAG_ values record the last local operation on a row; the SYN_ values record whether
     * that state has reached the server.
     */
    public interface FlagConst
    {
        public static final int FLAG_INSERT  = 5;
        public static final int FLAG_UPDATE  = 6;
        public static final int FLAG_DELETE  = 7;

        public static final int SYN_NONE     = 0;
        public static final int SYN_YES      = 1;
    }

    /**
     * Column names of the notebook table. COLUMNS fixes the column order, and so the cursor
     * indexes, of every query that selects it.
     */
    public static class NoteColumns
    {
        public static final String ID          = "id";
        public static final String SID       = "sid";     // 本地创建的为空 同步后才拥有的属性
        public static final String FLAG         = "flag";    // insert, update, delete

        public static final String SYN          = "syn";     // 是否同步过后台
        public static final String UID         = "uid";
        public static final String FOLDER_ID       = "folder_id";
        public static final String TITLE       = "title";
        public static final String DESC      = "desc";
        public static final String PICS        = "pics";
        public static final String DATA        = "data";
        public static final String DATE_ADD     = "date_add";    // create time
        public static final String DATE_MODIFY     = "date_modify";

        public static String[] COLUMNS         = new String[] {
                                                       ID,
                                                       SID,
                                                       FLAG,
                                                       SYN,
                                                       UID,
                                                       FOLDER_ID,
                                                       TITLE,
                                                       DESC,
                                                       PICS,
                                                       DATA,
                                                       DATE_ADD,
                                                       DATE_MODIFY};
    }

    /**
     * Column names of the folder table; COLUMNS fixes the cursor column order for folder queries.
     */
    public static class FolderColumns
    {
        public static final String ID          = "id";
        public static final String SID         = "sid";
        public static final String FLAG        = "flag";
        public static final String SYN         = "syn";
        public static final String TITLE       = "title";
        public static final String DATE_ADD       = "date_add";
        public static final String DATE_MODIFY       = "date_modify";

        public static String[] COLUMNS         = new String[] {
                                                       ID,
                                                       SID,
                                                       FLAG,
                                                       SYN,
                                                       TITLE,
                                                       DATE_ADD,
                                                       DATE_MODIFY};
    }

    /**
     * Columns of the remind table. RemindStore.saveRemind fills year, month, date, hour and minute
     * from the JSON keys y, m, d, h and mt, and type, lunar, cycle and notice from keys of the
     * same names.
     */
    public static class RemindColumns{
        public static final String ID = "id";
        public static final String NOTEID = "noteid";
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String DATE = "date";
        public static final String HOUR = "hour";
        public static final String MINUTE = "minute";
        public static final String LUNAR = "lunar";
        public static final String CYCLE = "cycle";
        public static final String NOTICE = "notice";
        public static String[] columns = new String[]{
                ID, NOTEID, TITLE, TYPE, YEAR, MONTH, DATE, HOUR, MINUTE, LUNAR, CYCLE, NOTICE
        };
    }

    /**
     * Columns of the nextNotice table; within this file they are used only to build its schema in
     * onCreate and onUpgrade.
     */
    public static class NextNoticeColumns{
        public static final String ID = "id";
        public static final String NOTEID = "noteid";
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String DAY = "day";
        public static final String HOUR = "hour";
        public static final String MINUTE = "minute";
        public static final String CYCLE = "cycle";
        public static final String NOTICE = "notice";
        public static final String RULER = "ruler";
        public static String[] columns = new String[]{
                ID, NOTEID, TITLE, TYPE, DAY, HOUR, MINUTE, CYCLE, NOTICE, RULER
        };
    }

    /**
     * Opens or creates the database file and builds its schema; NoteStore.getInstance gets the
     * writable database from it.
     */
    private class NoteDbHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "YSNoteBook.db";
        /**
         * When this value is higher than the stored version, the platform calls onUpgrade on
         * existing databases, and the switch there must handle the new value.
         */
        private static final int    DATABASE_VERSION = 2;
        public static final String NOTEBOOK_TABLE_NAME = "notebook";
        public static final String FOLDER_TABLE_NAME = "folder";
        public static final String REMIND_TABLE_NAME = "remind";
        public static final String NEXTNOTICE_TABLE_NAME = "nextNotice";

        public NoteDbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file is first created. It builds all four tables at the
         * current version, so a new database never goes through onUpgrade. It then passes the new
         * database to NoteDefaults.initDefaults.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            StringBuilder sb = new StringBuilder();
            // Both id columns use autoincrement, so SQLite does not reuse the ids of deleted rows;
            // note and folder ids stay unique over time.
            sb.append("create table if not exists ").append(NOTEBOOK_TABLE_NAME)
                    .append(" (")
                    .append(NoteColumns.ID).append(" integer primary key autoincrement, ")
                    .append(NoteColumns.SID).append(" text, ")
                    .append(NoteColumns.FLAG).append(" integer, ")
                    .append(NoteColumns.SYN).append(" integer, ")
                    .append(NoteColumns.UID).append(" text,")
                    .append(NoteColumns.FOLDER_ID).append(" long default 0,")
                    .append(NoteColumns.TITLE).append(" text,")
                    .append(NoteColumns.DESC).append(" text,")
                    .append(NoteColumns.PICS).append(" text,")
                    .append(NoteColumns.DATA).append(" text,")
                    .append(NoteColumns.DATE_ADD).append(" long,")
                    .append(NoteColumns.DATE_MODIFY).append(" long")
                    .append(");");
            db.execSQL(sb.toString());

            StringBuilder folderSql = new StringBuilder();
            folderSql.append("create table if not exists ").append(FOLDER_TABLE_NAME)
                    .append(" (")
                    .append(FolderColumns.ID).append(" integer primary key autoincrement, ")
                    .append(FolderColumns.SID).append(" text, ")
                    .append(FolderColumns.FLAG).append(" integer, ")
                    .append(FolderColumns.SYN).append(" integer, ")
                    .append(FolderColumns.TITLE).append(" text,")
                    .append(FolderColumns.DATE_ADD).append(" long,")
                    .append(FolderColumns.DATE_MODIFY).append(" long")
                    .append(");");
            db.execSQL(folderSql.toString());

            StringBuilder remindSql = new StringBuilder();
            remindSql.append("create table if not exists ").append(REMIND_TABLE_NAME)
                    .append(" (")
                    .append(RemindColumns.ID).append(" integer primary key autoincrement, ")
                    .append(RemindColumns.NOTEID).append(" integer,  ")
                    .append(RemindColumns.TITLE).append(" text,")
                    .append(RemindColumns.TYPE).append(" integer, ")
                    .append(RemindColumns.YEAR).append(" integer, ")
                    .append(RemindColumns.MONTH).append(" integer, ")
                    .append(RemindColumns.DATE).append(" integer, ")
                    .append(RemindColumns.HOUR).append(" integer, ")
                    .append(RemindColumns.MINUTE).append(" integer, ")
                    .append(RemindColumns.LUNAR).append(" integer, ")
                    .append(RemindColumns.CYCLE).append(" integer, ")
                    .append(RemindColumns.NOTICE).append(" text")
                    .append(");");
            db.execSQL(remindSql.toString());

            StringBuilder nextNoticeSql = new StringBuilder();
            nextNoticeSql.append("create table if not exists ").append(NEXTNOTICE_TABLE_NAME)
                    .append(" (")
                    .append(NextNoticeColumns.ID).append(" integer primary key autoincrement, ")
                    .append(NextNoticeColumns.NOTEID).append(" integer,  ")
                    .append(NextNoticeColumns.TITLE).append(" text,")
                    .append(NextNoticeColumns.TYPE).append(" integer, ")
                    .append(NextNoticeColumns.DAY).append(" integer, ")
                    .append(NextNoticeColumns.HOUR).append(" integer, ")
                    .append(NextNoticeColumns.MINUTE).append(" integer, ")
                    .append(NextNoticeColumns.CYCLE).append(" integer, ")
                    .append(NextNoticeColumns.NOTICE).append(" integer, ")
                    .append(NextNoticeColumns.RULER).append(" integer ")
                    .append(");");
            db.execSQL(nextNoticeSql.toString());

            NoteDefaults defaults = new NoteDefaults(db);
            defaults.initDefaults();
        }

        /**
         * Chooses the work by newVersion, not oldVersion. For version 2 it adds the remind and
         * nextNotice tables, and create table if not exists makes this harmless where they already
         * exist. Any other target version does nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            switch (newVersion) {
                case 2:
                    StringBuilder remindSql = new StringBuilder();
                    remindSql.append("create table if not exists ").append(REMIND_TABLE_NAME)
                            .append(" (")
                            .append(RemindColumns.ID).append(" integer primary key autoincrement, ")
                            .append(RemindColumns.NOTEID).append(" integer,  ")
                            .append(RemindColumns.TITLE).append(" text,")
                            .append(RemindColumns.TYPE).append(" integer, ")
                            .append(RemindColumns.YEAR).append(" integer, ")
                            .append(RemindColumns.MONTH).append(" integer, ")
                            .append(RemindColumns.DATE).append(" integer, ")
                            .append(RemindColumns.HOUR).append(" integer, ")
                            .append(RemindColumns.MINUTE).append(" integer, ")
                            .append(RemindColumns.LUNAR).append(" integer, ")
                            .append(RemindColumns.CYCLE).append(" integer, ")
                            .append(RemindColumns.NOTICE).append(" text")
                            .append(");");
                    db.execSQL(remindSql.toString());

                    StringBuilder nextNoticeSql = new StringBuilder();
                    nextNoticeSql.append("create table if not exists ").append(NEXTNOTICE_TABLE_NAME)
                            .append(" (")
                            .append(NextNoticeColumns.ID).append(" integer primary key autoincrement, ")
                            .append(NextNoticeColumns.NOTEID).append(" integer,  ")
                            .append(NextNoticeColumns.TITLE).append(" text,")
                            .append(NextNoticeColumns.TYPE).append(" integer, ")
                            .append(NextNoticeColumns.DAY).append(" integer, ")
                            .append(NextNoticeColumns.HOUR).append(" integer, ")
                            .append(NextNoticeColumns.MINUTE).append(" integer, ")
                            .append(NextNoticeColumns.CYCLE).append(" integer, ")
                            .append(NextNoticeColumns.NOTICE).append(" integer, ")
                            .append(NextNoticeColumns.RULER).append(" integer ")
                            .append(");");
                    db.execSQL(nextNoticeSql.toString());
                    break;
            }
        }
    }
}
