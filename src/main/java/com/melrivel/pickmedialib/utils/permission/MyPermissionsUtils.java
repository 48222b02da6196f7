/*
 * Asks for permissions and answers through HavePermissionListener: havePermission() at once when all
 * are held, else after the system dialog (and, for all-files access, the settings screen) closes.
 */
package com.melrivel.pickmedialib.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Arrays;

public class MyPermissionsUtils {
    public interface HavePermissionListener {
        void havePermission();

        default void noPermission() {
        }
    }

    /**
     * When every permission is already held, the listener is answered synchronously. Otherwise a
     * headless fragment is attached, and the answer comes later on the main thread.
     */
    public static void requestPermissionsTurn(Activity activity, String text, HavePermissionListener listener, String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) {
            listener.havePermission();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.listener = listener;
        fragment.permissions = permissions;
        // commitAllowingStateLoss lets the fragment be added even after the activity saved its
        // state. The fragment's onCreate then starts the request.
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    /** Headless fragment that receives the answers of the permission dialog and the settings screen. */
    public static class RequestFragment extends Fragment {
        HavePermissionListener listener;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // listener and permissions live only in fields. A fragment the system recreates has
            // neither, so it removes itself without answering.
            if (listener == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            ArrayList<String> ask = new ArrayList<>();
            for (String p : permissions) {
                if (XXPermissions.isGranted(getActivity(), p)) continue;
                // All-files access never goes into the dialog. Below Android R it is replaced by
                // read and write storage. From R on it is left to the settings screen.
                if (!Permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                    ask.add(p);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    ask.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    ask.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            // With nothing to ask, the result step runs directly with null arrays, which it does
            // not read.
            if (ask.isEmpty()) onRequestPermissionsResult(0, null, null);
            else requestPermissions(ask.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
            // From R on, if all-files access was requested and is still missing, the settings
            // screen opens and its return reaches onActivityResult. Otherwise that method is
            // called at once.
            if (Arrays.asList(permissions).contains(Permission.MANAGE_EXTERNAL_STORAGE)
                    && !XXPermissions.isGranted(getActivity(), Permission.MANAGE_EXTERNAL_STORAGE)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startActivityForResult(XXPermissions.getSettingIntent(getActivity(), Permission.MANAGE_EXTERNAL_STORAGE), XXPermissions.REQUEST_CODE);
            } else {
                onActivityResult(0, 0, null);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // Every requested permission is checked again, so one that is still missing gives
            // noPermission even when the others were granted.
            if (XXPermissions.isGranted(activity, permissions)) listener.havePermission();
            else listener.noPermission();
        }
    }
}
