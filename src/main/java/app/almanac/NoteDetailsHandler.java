/*
 * Carries out screen updates for messages posted by the note tasks and listeners: 1 redraws the
 * note, 2 finishes after a deletion, and 3 starts the sync service. The adapter and the password
 * pad are created on the first redraw that needs them and stored on the activity, so later redraws
 * reuse them.
 */
package app.almanac;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.account.ui.PasswordPad;
import app.core.Flags;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.service.SynService;

public class NoteDetailsHandler extends Handler
{
    public final NoteDetailsActivity activity;

    public NoteDetailsHandler(NoteDetailsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        // Message codes other than 1, 2 and 3 match no case and do nothing.
        switch (message.what)
        {
            case 1: // UPDATE_VIEW
                // An encrypted note shows the password pad until verification sets the unlocked
                // flag. The pad is built and attached once, then only made visible again.
                if (NoteDetailsActivity.getNoteData(activity).encrypted && !NoteDetailsActivity.isUnlocked(activity))
                {
                    // resetMode(1) and the tip text are applied only when the pad is created, so a
                    // reused pad keeps whatever state it has.
                    if (NoteDetailsActivity.getPasswordPad(activity) == null)
                    {
                        NoteDetailsActivity.setPasswordPad(activity, new PasswordPad(activity,
                                NoteDetailsActivity.getPasswordListener(activity)));
                        NoteDetailsActivity.getPasswordPad(activity).resetMode(1);
                        NoteDetailsActivity.getPasswordPad(activity).setTipText("该记录已加密，请输入密码查看");
                        NoteDetailsActivity.getPasswordPanel(activity).addView(
                                NoteDetailsActivity.getPasswordPad(activity).getView());
                    }
                    // The panel is only made visible here; the fade-out after a successful
                    // password check hides it.
                    NoteDetailsActivity.getPasswordPanel(activity).setVisibility(View.VISIBLE);
                }
                // The adapter is attached to the recycler view once; every redraw then hands it
                // the same record and refreshes all rows.
                if (NoteDetailsActivity.getDetailAdapter(activity) == null)
                {
                    NoteDetailsActivity.setDetailAdapter(activity, new AlmanacAdapter(activity.getApplicationContext(),
                            NoteDetailsActivity.getDetailListener(activity)));
                    NoteDetailsActivity.getRecyclerView(activity).setAdapter(
                            NoteDetailsActivity.getDetailAdapter(activity));
                }
                NoteDetailsActivity.getDetailAdapter(activity).setNote(NoteDetailsActivity.getNoteData(activity));
                NoteDetailsActivity.getDetailAdapter(activity).notifyDataSetChanged();
                break;
            case 2: // note deleted: sync and close
                // Marks the notes and the folder counts as changed and starts a sync before this
                // screen closes.
                Flags.refreshAllNotes = true;
                Flags.countChanged = true;
                activity.startService(new Intent(activity.getApplicationContext(), SynService.class));
                activity.finish();
                break;
            case 3: // NOTIFY_SYNC
                // Unlike code 2, this only starts a sync and leaves the flags and the screen as
                // they are.
                activity.startService(new Intent(activity.getApplicationContext(), SynService.class));
                break;
        }
    }
}
