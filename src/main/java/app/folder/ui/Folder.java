package app.folder.ui;

/**
 * count starts at 0 and the adapter then shows it blank.
 */
public class Folder {
    public long folderId; // 文件夹 id
    public String folderName; // 文件夹名称
    public int count; // 文件夹中笔记数量
}
