/*
 * Shows the notes of one folder. onCreate reads the folder id and name from the launching intent,
 * sets the screen title and wires the new-note button, then places a NoteListFragment for that id
 * in the folder container. The fragment is held only through a weak reference, so the fragment
 * manager keeps it alive. showNoteListFragment shows the live instance, or builds and adds a fresh
 * one when the reference is gone.
 */
package cn.teldeza.water.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.folder.ui.ActivityClickListener;
import app.feed.adapter.NoteListFragment;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

public class OneFolderActivity extends YSBaseActivity {

    public WeakReference<NoteListFragment> noteListFragment;
    /**
     * -1 when the intent carries no folderId extra.
     */
    public long                    folderId;
    public String                  folderName;

    public static WeakReference<NoteListFragment> getNoteListFragment(OneFolderActivity activity) {
        return activity.noteListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_folder);

        ViewGroup group = (ViewGroup) findViewById(R.id.activity_one_folder);
        setupContentGroup(group);

        // Must be read before showNoteListFragment, which passes folderId to the new fragment's
        // constructor.
        folderId = getIntent().getLongExtra("folderId", -1L);
        folderName = getIntent().getStringExtra("folderName");
        // Null and empty names both fall back to the default title.
        if (TextUtils.isEmpty(folderName)) {
            folderName = "文件夹";
        }
        setTitle(folderName);

        FloatingActionButton fabNew = (FloatingActionButton) findViewById(R.id.fab_new_note);
        fabNew.setOnClickListener(new ActivityClickListener(this));

        showNoteListFragment();
    }

    public final void showNoteListFragment() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if ((noteListFragment != null) && (noteListFragment.get() != null)) {
            transaction.show(noteListFragment.get());
        } else {
            noteListFragment = new WeakReference<>(new NoteListFragment(folderId));
            transaction.add(R.id.folder_fragment_container, noteListFragment.get(),
                         NoteListFragment.class.getSimpleName());
        }

        transaction.commit();
    }
}
