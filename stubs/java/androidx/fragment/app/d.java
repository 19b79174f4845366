package androidx.fragment.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stub: the shrunk name of androidx Fragment that the screens extend. It hands on to the real
 * Fragment: onCreateView and onViewCreated call the screens' a(...) overrides.
 */
public class d extends Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        a(view, savedInstanceState);
    }

    public Context m() {
        return getContext();
    }

    public FragmentActivity o() {
        return getActivity();
    }

    public Resources q() {
        return getResources();
    }

    public String a(int resId) {
        return getString(resId);
    }
}
