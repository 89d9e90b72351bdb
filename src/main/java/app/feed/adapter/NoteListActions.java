/*
 * Reacts to list taps from the adapter: the header opens search, a tap opens the note's details,
 * and a long press shows an option menu for the note. Both item handlers ignore positions not
 * below the loaded note count and treat a null list as empty.
 */
package app.feed.adapter;

import android.content.Intent;

import app.core.OptionListFragment;
import cn.teldeza.water.details.NoteDetailsActivity;
import cn.teldeza.water.search.SearchActivity;

public class NoteListActions implements ItemListAdapter.ItemListener {
    public final NoteListFragment fragment;

    public NoteListActions(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHeaderClick() {
        Intent intent = new Intent(fragment.getContext(), SearchActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onItemClick(int pos) {
        if (pos < (NoteListFragment.getNotes(fragment) != null ? NoteListFragment.getNotes(fragment).size() : 0)) {
            Note note = NoteListFragment.getNotes(fragment).get(pos);
            Intent intent = new Intent(fragment.getContext(), NoteDetailsActivity.class);
            intent.putExtra(Note.KeyId, note.id);
            // Request code 1 makes the details result reach NoteListFragment.onActivityResult.
            fragment.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (position < (NoteListFragment.getNotes(fragment) != null ? NoteListFragment.getNotes(fragment).size() : 0)) {
            Note note = NoteListFragment.getNotes(fragment).get(position);
            // The menu is built once and reused; setItem then tells MenuActionListener which note
            // the choice applies to.
            if (NoteListFragment.getActionMenu(fragment) == null) {
                NoteListFragment.setActionMenu(fragment, new OptionListFragment(fragment.getContext(), new String[]{"删除"}));
                NoteListFragment.getActionMenu(fragment).setListener(NoteListFragment.getMenuListener(fragment));
            }
            NoteListFragment.getActionMenu(fragment).setItem(note);
            NoteListFragment.getActionMenu(fragment).show(fragment.getFragmentManager(), "menu");
        }
    }
}
