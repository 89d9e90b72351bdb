/*
 * Handles pull-to-refresh: resetting lastDate to 0 makes the load a first page that replaces the
 * list, and a sync service is started alongside.
 */
package app.feed.adapter;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.teldeza.water.service.SynService;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final NoteListFragment fragment;

    public RefreshListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        NoteListFragment.setLastDate(this.fragment, 0L);
        NoteListFragment.loadNotes(this.fragment, NoteListFragment.getLastDate(this.fragment));
        // The service starts even when loadNotes drops the call because a load is already running.
        this.fragment.getActivity().startService(new Intent(this.fragment.getContext().getApplicationContext(), SynService.class));
    }
}
