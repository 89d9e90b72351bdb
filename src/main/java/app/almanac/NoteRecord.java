/*
 * Mutable note data shared by the detail screen's tasks. items starts empty, while the strings and
 * remind start null.
 */
package app.almanac;

import app.notes.style.NoteItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class NoteRecord {

    public long noteId;
    public ArrayList<NoteItem> items = new ArrayList<>();
    public boolean encrypted;
    public long folderId;
    public String title;
    public String folderName;
    public String date;
    public String link;
    public JSONObject remind;
}
