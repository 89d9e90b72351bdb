/*
 * Hosts a FolderFragment for choosing a folder. onCreate sets up the layout and calls
 * showSelectFragment, which shows the fragment still held by the weak reference or, when there is
 * none, creates one with true and the activity's callback and adds it to the select-folder
 * container.
 */
package cn.teldeza.water.folder;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.folder.ui.FolderFragment;
import app.folder.ui.SelectFolderCallback;
import app.feed.adapter.NoteListFragment;

import cn.teldeza.water.R;
import cn.teldeza.water.common.YSBaseActivity;

import java.lang.ref.WeakReference;

public class SelectFolderActivity extends YSBaseActivity {

    public WeakReference<FolderFragment> fragmentRef;
    /**
     * Built in the field initializer, so the same callback instance goes to every FolderFragment
     * this activity creates.
     */
    public FolderFragment.FolderSelectListener selectListener = new SelectFolderCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_folder);

        ViewGroup group = (ViewGroup) findViewById(R.id.activity_select_folder);
        setupContentGroup(group);

        showSelectFragment();
    }

    public final void showSelectFragment() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if ((fragmentRef != null) && (fragmentRef.get() != null)) {
            transaction.show(fragmentRef.get());
        } else {
            fragmentRef = new WeakReference<>(new FolderFragment(true, selectListener));
            transaction.add(R.id.select_folder_fragment_container, fragmentRef.get(),
                         NoteListFragment.class.getSimpleName());
        }

        transaction.commit();
    }
}
