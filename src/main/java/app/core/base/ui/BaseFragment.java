package app.core.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The tabs' common fragment. Subclasses call the short names below; a() hooks stand for
 * onCreateView / onViewCreated, R() runs on resume and M() when the view goes.
 */
public class BaseFragment extends Fragment {
    /** True while the fragment is resumed. */
    public boolean Y = false;

    public Context k() {
        return getContext();
    }

    public Activity e() {
        return getActivity();
    }

    public FragmentManager p() {
        return getFragmentManager();
    }

    public Resources v() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    public void R() {
    }

    public void M() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Y = true;
        R();
    }

    @Override
    public void onPause() {
        super.onPause();
        Y = false;
    }

    @Override
    public void onDestroyView() {
        M();
        super.onDestroyView();
    }
}
