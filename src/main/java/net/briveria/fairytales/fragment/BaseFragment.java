/*
 * After super.onViewCreated, fills the fragment's @Bind fields from the new view and then calls
 * the setListener hook. Subclasses override that hook to wire up the bound views.
 */
package net.briveria.fairytales.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import net.briveria.fairytales.utils.binding.ViewBinder;

/**
 * Once the view exists, fills the @Bind fields from it and calls setListener().
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first, so setListener already sees the fields. Only fields declared on the
        // runtime class itself are filled, because ViewBinder reads getDeclaredFields.
        ViewBinder.bind(this, view);
        setListener();
    }

    protected void setListener() {
    }
}
