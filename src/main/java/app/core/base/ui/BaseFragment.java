package app.core.base.ui;

import androidx.fragment.app.Fragment;

/**
 * The tabs' common fragment.
 */
public class BaseFragment extends Fragment {
    /** True while the fragment is resumed. */
    public boolean resumed = false;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }
}
