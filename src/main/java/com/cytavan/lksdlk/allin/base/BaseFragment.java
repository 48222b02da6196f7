/*
 * Base of every page: inflates getLayoutId, binds the ButterKnife fields of Java pages, then calls
 * init and initKotlinWidget once the view exists. turnSystemPermissionBack runs when the system
 * permission page opened by XXPermissions returns.
 */
package com.cytavan.lksdlk.allin.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hjq.permissions.XXPermissions;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach; requireActivity throws if the fragment has no activity.
     */
    protected Activity mActivity;
    protected Context mContext;
    /**
     * Kept from onViewCreated so that onDestroyView can release the views bound there.
     */
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected void init() {
    }

    protected void initKotlinWidget() {
    }

    protected void turnSystemPermissionBack() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = requireActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs before init so the ButterKnife fields are set by the time subclass code
        // uses them.
        unbinder = ButterKnife.bind(this, view);
        init();
        // Runs after init, so Kotlin pages can build on whatever the Java setup has prepared.
        initKotlinWidget();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying XXPermissions' request code triggers the hook; any other result
        // just goes to super.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            turnSystemPermissionBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views once the fragment's view is gone, so the fields stop holding
        // them.
        unbinder.unbind();
    }
}
