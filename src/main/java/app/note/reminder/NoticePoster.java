/*
 * Reads the notices due at the given time from NextNoticeDao and hands each one to the service's
 * handler as an msgShowNotice message, where NoticeHandler passes it to NoticeService.showNotice.
 * A null cursor does nothing, and the cursor is closed after the last row.
 */
package app.note.reminder;

import android.database.Cursor;
import android.os.Message;

import app.notebook.db.NextNoticeDao;
import app.notes.util.NoteTextFormatter;
import cn.teldeza.water.service.NoticeService;

/**
 * Turns every notice due on the day (yyyyMMdd), hour and minute into a NoticeInfo and passes it
 * to the service's handler.
 */
public class NoticePoster  implements Runnable{
	public final int day;
	public final int hour;
	public final int minute;
	public final NoticeService service;

	public NoticePoster(NoticeService noticeService, int day, int hour, int minute) {
		this.service = noticeService;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
	}

	@Override
	public void run() {
		Cursor cursor = NextNoticeDao.getInstance(
				service.getApplicationContext()).queryNoticesAt(
				day,
				hour,
				minute);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				do {
					int noteId = cursor.getInt(cursor
							.getColumnIndex("noteid"));
					String title = cursor.getString(cursor
							.getColumnIndex("title"));

					int offset = cursor.getInt(cursor
							.getColumnIndex("notice"));
					NoticeService.NoticeInfo info = service.new NoticeInfo();
					info.title = title;
					info.id = noteId;					
					// An offset of 0 uses the fixed text; any other offset puts
					// NoteTextFormatter.getAfterText(offset) into the message.
					if(offset==0){
						info.content = "您的提醒已开始，点击查看详情";
					}else{
						info.content = "您的提醒" + NoteTextFormatter.getAfterText(offset) + "开始，点击查看详情";
					}
					Message msg = new Message();
					msg.obj = info;
					msg.what = NoticeService.msgShowNotice;
					service.handler.handleMessage(msg);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
	}
}
