package app.note.reminder;

import android.database.Cursor;
import android.os.Message;

import app.notebook.db.NextNoticeDao;
import app.notes.util.NoteTextFormatter;
import cn.teldeza.water.service.NoticeService;

/**
 * Turns every notice due for the account, kind and level into a NoticeInfo and passes it to the
 * service's handler.
 */
public class NoticePoster  implements Runnable{
	public final int accountId;
	public final int kind;
	public final int level;
	public final NoticeService service;

	public NoticePoster(NoticeService noticeService, int accountId, int kind, int level) {
		this.service = noticeService;
		this.accountId = accountId;
		this.kind = kind;
		this.level = level;
	}

	@Override
	public void run() {
		Cursor cursor = NextNoticeDao.getInstance(
				service.getApplicationContext()).queryNoticesAt(
				accountId,
				kind,
				level);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				do {
					int noteId = cursor.getInt(cursor
							.getColumnIndex("noteid"));
					String title = cursor.getString(cursor
							.getColumnIndex("title"));

					int preTs = cursor.getInt(cursor
							.getColumnIndex("notice"));
					NoticeService.NoticeInfo ac = service.new NoticeInfo();
					ac.title = title;
					ac.id = noteId;					
					// A notice value of 0 means the reminder starts now; any other value is
					// formatted by NoteTextFormatter.getAfterText.
					if(preTs==0){
						ac.content = "您的提醒已开始，点击查看详情";
					}else{
						ac.content = "您的提醒" + NoteTextFormatter.getAfterText(preTs) + "开始，点击查看详情";
					}
					Message msg = new Message();
					msg.obj = ac;
					msg.what = NoticeService.msgShowNotice;
					// Called directly rather than sent, so each notice is shown synchronously on
					// this runnable's thread.
					service.handler.handleMessage(msg);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		}
	}
}
