package app.note.reminder;

import android.os.Handler;
import android.os.Message;

import cn.teldeza.water.service.NoticeService;

public class NoticeHandler extends Handler {
	public final NoticeService service;

	public NoticeHandler(NoticeService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		// msgTick runs the time check. msgShowNotice shows the notice carried in obj, which must
		// be a NoticeService.NoticeInfo; a null obj is ignored.
		switch (message.what) {
		case NoticeService.msgTick:
			NoticeService.invokeCheckTime(service);
			break;
		case NoticeService.msgShowNotice:
			try {
				if (message.obj != null) {
					NoticeService.showNotice(
							service,
							(NoticeService.NoticeInfo) message.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
