/*
 * Runs one sync pass for the signed-in user. With no stored user id it returns without touching
 * the syncing flag. Otherwise it marks the service as syncing, syncs folders and then notes, and
 * clears the flag at the end.
 */
package app.note.reminder;

import android.text.TextUtils;

import app.core.AppPrefs;
import app.folder.model.SynResult;

import cn.teldeza.water.service.SynService;

import org.greenrobot.eventbus.EventBus;

public class SyncTask implements Runnable {
    public final SynService service;

    public SyncTask(SynService service) {
        this.service = service;
    }

    @Override
    public void run() {
        String userid = AppPrefs.getInstance(service.getApplicationContext()).getUserUid();
        if (TextUtils.isEmpty(userid))
            return;

        SynService.setSyncing(service, true);
        FolderSyncer folderSyncer = new FolderSyncer(service.getApplicationContext());
        // NoteSyncer runs only when folderSyncer.sync() returns true. The result, carrying both
        // counts, is published only in that case.
        if (folderSyncer.sync()) {
            NoteSyncer noteSyncer = new NoteSyncer(service.getApplicationContext());
            noteSyncer.sync();
            // 发送更新通知
            SynResult result = new SynResult(folderSyncer.syncCount, noteSyncer.syncCount);
            // Subscribers on the default EventBus receive the folder and note counts of this pass.
            EventBus.getDefault().post(result);
        }
        SynService.setSyncing(service, false);
    }
}
