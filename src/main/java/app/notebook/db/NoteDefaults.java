/*
 * Seeds the notebook database with three default folders and one welcome note, and can later
 * re-key those rows to the signed-in user. initDefaults inserts the folders first and then the
 * note. Both go through helpers that stamp the same fixed add and modify time, FLAG_UPDATE and
 * SYN_NONE. The welcome note is built as a list of NoteItem objects, which insertNoteWithItems
 * flattens into a text summary, a JSON array of image paths and a JSON object of serialized items.
 * updateDefaultSids then rewrites the fixed default sids in both tables by prefixing the user uid
 * from AppPrefs.
 */
package app.notebook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import app.core.AppPrefs;
import app.notes.style.NoteItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteDefaults {
    public SQLiteDatabase database;

    public NoteDefaults(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Uses its own database handle from NoteStore, not the one passed to the constructor. The note
     * sid and the three folder sids here match those written by createWelcomeNotes and
     * createDefaultFolders, so it acts on rows those methods inserted. The folder updates share
     * one ContentValues, and each put replaces its single sid entry, so each update writes only
     * the new sid for its own match.
     */
    public static void updateDefaultSids(Context context){
        String useruid = AppPrefs.getInstance(context).getUserUid();
        NoteStore store = NoteStore.getInstance(context);
        SQLiteDatabase database = store.getDatabase();
        ContentValues values = new ContentValues();
        String sid = useruid+"_8bf86a5e2461_default";
        values.put("sid", sid);
        database.update("notebook", values, "sid like ?", new String[]{"_8bf86a5e2461_default"});
        values.clear();
        values.put("sid", useruid+"_24f802fe8149_default");
        database.update("folder", values, "sid like ?", new String[]{"_24f802fe8149_default"});
        values.put("sid", useruid+"_441756fd4480_default");
        database.update("folder", values, "sid like ?", new String[]{"_441756fd4480_default"});
        values.put("sid", useruid+"_b5490de1c174_default");
        database.update("folder", values, "sid like ?", new String[]{"_b5490de1c174_default"});

    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 on failure. date_add and
     * date_modify get the same constant, so every default row shares one creation and modification
     * time.
     */
    public final long insertNote(String sid,long folderId ,String title, String desc, String pics, String data){
        // Default rows carry a fixed timestamp
        Long createTime = 1635589787205L;
        ContentValues values = new ContentValues();

        values.put("flag", NoteStore.FlagConst.FLAG_UPDATE);
        values.put("date_add", createTime);
        values.put("syn", NoteStore.FlagConst.SYN_NONE);
        values.put("sid", sid);
        values.put("folder_id", folderId);
        values.put("title", title);
        values.put("desc", desc);
        values.put("pics", pics);
        values.put("data", data);
        values.put("date_modify", createTime);

        return database.insert("notebook", null, values);
    }

    public final long insertFolder(String sid,String title){
        // Default rows carry a fixed timestamp
        Long createTime = 1635589787205L;
        ContentValues values = new ContentValues();

        values.put("flag", NoteStore.FlagConst.FLAG_UPDATE);
        values.put("date_add", createTime);
        values.put("syn", NoteStore.FlagConst.SYN_NONE);

        values.put("sid", sid);
        values.put("title", title);
        values.put("date_modify", createTime);

        return database.insert("folder", null, values);
    }


    /**
     * Folders are inserted before the welcome note, but the note is stored with folder_id 0 rather
     * than with one of these folders' ids.
     */
    public void initDefaults(){
        createDefaultFolders();
        createWelcomeNotes();
    }

    /**
     * Every item goes into the items array whatever its style. A style 3 item adds only its
     * non-empty image path to the pics array. Every other style appends its trimmed content to
     * desc with no separator. For the welcome note this gives a pics array of three paths and a
     * desc of all text lines joined end to end, with the empty lines adding nothing. An exception
     * inside the loop stops it, and the note is still inserted with what was gathered; data is {}
     * if the items array was never attached. A null or empty title is stored as an empty string.
     */
    public final void insertNoteWithItems(String sid, String title, ArrayList<NoteItem> items){
        String noteTitle = TextUtils.isEmpty(title) ? "" : title;
        StringBuffer descBuffer = new StringBuffer();
        String pics = null;
        JSONArray picsArray = new JSONArray();
        String data = null;
        JSONObject dataObject = new JSONObject();
        JSONArray itemsArray = new JSONArray();
        int size = items.size();
        try{
            for (int i = 0; i < size; i++) {
                NoteItem item = items.get(i);
                // style 3 is an image item
                if(item.style == 3){
                    if(item.image!=null && !TextUtils.isEmpty(item.image.path)){
                        picsArray.put(item.image.path);
                    }
                }else{
                    descBuffer.append(item.content.trim());
                }
                itemsArray.put(item.toJson());
            }
            dataObject.put("items",itemsArray);

        }catch(Exception ex){
            ex.printStackTrace();
        }
        String desc = descBuffer.toString();
        pics = picsArray.toString();
        data = dataObject.toString();

        insertNote(sid,0,noteTitle,desc,pics,data);


    }

    public final void createDefaultFolders(){
        insertFolder("_24f802fe8149_default","备忘事项");
        insertFolder("_441756fd4480_default","读书笔记");
        insertFolder("_b5490de1c174_default","我的日记");
    }

    /**
     * Items without an explicit style keep NoteItem's default. Style 2 and style 5 items are
     * treated like any other text item, so their content joins desc. The three style 3 items each
     * carry a 1080 by 678 image whose path ends up in the pics column.
     */
    public final void createWelcomeNotes(){
        ArrayList<NoteItem> items = new ArrayList<NoteItem>();
        NoteItem item = null;
        item = new NoteItem();
        item.content = "点滴记录是一款体积小巧而功能丰富的记录软件，操作简单便捷，随时随地记录工作生活点点滴滴。";
        items.add(item);
        item = new NoteItem();
        item.content = "";
        items.add(item);
        item = new NoteItem();
        item.setTextColor(Color.parseColor("#f0071e"));
        item.content = "让您不再遗忘每一件重要事情，不再错过每一次闪现的灵感；是记事本，也是日记本，更是生活小助手！";
        items.add(item);
        item = new NoteItem();
        item.content = "";
        items.add(item);
        item = new NoteItem();
        item.style = 2;
        item.content = "多功能记事备忘，支持文本字体、对齐方式、字体大小、颜色调节，支持添加图片及待办事项";
        items.add(item);
        item = new NoteItem();
        item.style = 2;
        item.content = "链接转记事，添加公众号文章链接提取内容永久保存";
        items.add(item);
        item = new NoteItem();
        item.style = 2;
        item.content = "白天黑夜模式自动切换";
        items.add(item);
        item = new NoteItem();
        item.style = 2;
        item.content = "无限空间云同步，支持多设备多平台同步";
        items.add(item);
        item = new NoteItem();
        item.style = 2;
        item.content = "一步直达软件，承诺永远不加开屏及弹窗广告，做真正为用户带来价值的产品";
        items.add(item);
        item = new NoteItem();
        item.content = "";
        items.add(item);
        item = new NoteItem();
        item.content = "您可以很方便的加入待办清单如每日清单";
        items.add(item);
        item = new NoteItem();
        item.style = 5;
        item.content = "早上7点起床，锻炼一小时";
        items.add(item);
        item = new NoteItem();
        item.style = 5;
        item.content = "中午小睡半小时";
        items.add(item);
        item = new NoteItem();
        item.style = 5;
        item.content = "晚上十点前上床睡觉";
        items.add(item);
        item = new NoteItem();
        item.content = "您也可以保存喜欢的照片，如宏村游玩记录";
        items.add(item);
        item = new NoteItem();
        item.style = 3;
        NoteItem.ImageInfo image = new NoteItem.ImageInfo();
        image.path = "https://static.sample-notes.example/images/sample1.jpg";
        image.width = 1080;
        image.height = 678;
        item.image = image;
        items.add(item);
        item = new NoteItem();
        item.style = 3;
        image = new NoteItem.ImageInfo();
        image.path = "https://static.sample-notes.example/images/sample2.jpg";
        image.width = 1080;
        image.height = 678;
        item.image = image;
        items.add(item);
        item = new NoteItem();
        item.style = 3;
        image = new NoteItem.ImageInfo();
        image.path = "https://static.sample-notes.example/images/sample3.jpg";
        image.width = 1080;
        image.height = 678;
        item.image = image;
        items.add(item);
        item = new NoteItem();
        item.content = "";
        items.add(item);
        insertNoteWithItems("_8bf86a5e2461_default","欢迎使用点滴云记录",items);
    }
}
