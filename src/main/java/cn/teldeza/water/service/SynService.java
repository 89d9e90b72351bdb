package cn.teldeza.water.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.TaskExecutor;
import app.note.reminder.SyncTask;

/**
 * Syncs folders and notes with the server: each start runs SyncTask off the main thread unless a
 * sync is running already.
 */
public class SynService extends Service {
    public boolean syncing = false;

    public static void setSyncing(SynService service, boolean syncing) {
        service.syncing = syncing;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!syncing) {
            TaskExecutor.getInstance().executor.execute(new SyncTask(this));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
