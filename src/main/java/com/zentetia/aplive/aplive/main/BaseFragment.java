/*
 * Base fragment type whose nested interface lists the actions fragments ask their host activity
 * for: dialogs, toasts, navigation, logout and a camera list reload.
 */
package com.zentetia.aplive.aplive.main;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";

    public interface OnFragmentInteractionListener {
        public void displayProgressDialog(boolean show, String title, String message);
        public void displayToast(String text);
        public void displayLongToast(String text);
        public void gotoFragment(Fragment fragment, String tag);
        public void logoutUser();
        public void reloadCameraListFragment();
    }
}
