package cn.tellevel.qysdk.permissions.fragment.factory;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import cn.tellevel.qysdk.permissions.OnPermissionCallback;
import cn.tellevel.qysdk.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the headless fragment that asks the system for permissions.
 *
 * @param <A> the activity the fragment manager belongs to
 * @param <M> the fragment manager the fragment is added to
 */
public class PermissionFragmentFactory<A extends Activity, M extends FragmentManager> {

    /**
     * Tag of the request fragment, to find it in the activity's fragment manager.
     */
    public static final String FRAGMENT_TAG = "cn.tellevel.qysdk.permissions.PermissionFragment";

    private final M mFragmentManager;

    public PermissionFragmentFactory(M fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Adds a fragment that requests permissions from the system; its result, split into granted
     * and denied, goes to callback.
     */
    public void createAndCommitFragment(List<IPermission> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        // Set before the commit, so both are in place when the system answers.
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        // commitNow attaches the fragment synchronously, which is needed before requestPermissions
        // can be called on it. AllowingStateLoss lets the commit run after state was saved.
        mFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        // Names follow the order of permissions.
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).getPermissionName();
        }
        // The system echoes REQUEST_CODE back. onRequestPermissionsResult does not check it.
        fragment.requestPermissions(names, PermissionFragment.REQUEST_CODE);
    }

    /**
     * Gets the system's answer in onRequestPermissionsResult and removes itself.
     */
    public static final class PermissionFragment extends Fragment {

        static final int REQUEST_CODE = 1024;

        private List<IPermission> mPermissions;
        private OnPermissionCallback mCallback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removal is queued first, then the result is reported. Each fragment serves one
            // answer.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A permission missing from the answer (the request was cancelled) counts as denied.
            List<String> names = Arrays.asList(permissions);
            List<IPermission> grantedList = new ArrayList<>();
            List<IPermission> deniedList = new ArrayList<>();
            for (IPermission permission : mPermissions) {
                // Matching is by name, not position, so a reordered or shorter answer still maps
                // to the right permission.
                int index = names.indexOf(permission.getPermissionName());
                if (index >= 0 && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    grantedList.add(permission);
                } else {
                    deniedList.add(permission);
                }
            }
            mCallback.onResult(grantedList, deniedList);
        }
    }
}
