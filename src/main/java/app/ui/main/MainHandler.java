package app.ui.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.teldeza.water.MainActivity;

/**
 * Message 1 is the deferred start that MainActivity queues once the privacy agreement is given.
 */
public class MainHandler extends Handler {
    public final MainActivity activity;

    public MainHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.initNotice();
        }
    }
}
