/*
 * Hosts the navigation drawer and fragment container and acts as the listener that fragments call
 * for dialogs, toasts, navigation and logout. onCreate builds the toolbar and drawer, shows the
 * camera list as the first menu fragment, then asks for network and storage permissions. Top-level
 * menu fragments share one back-stack name, so switching between them replaces instead of
 * stacking, while gotoFragment pushes tagged entries on top. The progress dialog and toast helpers
 * post their work to the UI thread, so fragments may call them from background threads. Pressing
 * back with one or no back-stack entries opens the logout prompt instead of leaving.
 */
package com.zentetia.aplive.aplive.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.cameralist.CameraListFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements BaseFragment.OnFragmentInteractionListener {
    private static final String TAG = "MainActivity";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS_REQUEST = 123;
    /**
     * Back-stack name shared by every menu fragment, so the menu layer can be popped as one unit.
     */
    private static final String MENU_TAG = "MenuTag";
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    private NavigationView mNavigationDrawer;

    /**
     * Created once on first show and reused afterwards; it is only touched inside runOnUiThread.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupUIWithNavigationDrawer();

        // Runs after the UI is set up, so the permission prompt appears over the camera list.
        requestPermissions();
    }

    /**
     * Asks only when write storage access is missing, then requests every one of the four
     * permissions not yet granted in a single call. For example, if only the two storage
     * permissions are missing, the array holds just those two.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            List<String> permissionsNeeded = new ArrayList<String>();

            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, android.Manifest.permission.INTERNET)) {
                permissionsNeeded.add(android.Manifest.permission.INTERNET);
            }
            if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                permissionsNeeded.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
            }
            if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!addPermission(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), MULTIPLE_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is not
     * granted and the system says no rationale should be shown; it returns true when granted.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS_REQUEST: {
                if (grantResults.length > 0) {
                    int storage = grantResults[0];

                }
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button opens the drawer from the start edge.
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The first menu fragment occupies one back-stack entry, so back from the camera list
        // shows the logout prompt instead of popping to an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            logoutUser();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "[onDestroy] entered!!!");
        // Passing false only dismisses a dialog that is showing, posted via runOnUiThread.
        showProgressDialog(false, null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "[onPause] entered!!!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "[onResume] entered!!!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "[onStop] entered!!!");
    }

    private void setupUIWithNavigationDrawer() {
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mNavigationDrawer = (NavigationView)findViewById(R.id.navigation_view);

        // The drawer toggle ties the toolbar's navigation icon to the drawer, and syncState
        // matches the icon to the drawer's current open state.
        if (mToolbar != null) {
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
        }

        setupDrawerContent(mNavigationDrawer);
        Log.d(TAG, "setupUIWithNavigationDrawer() setting default fragment for first load.");
        // Loads the camera list through the menu path at startup and marks its drawer item as
        // checked.
        setMenuFragment(CameraListFragment.newInstance(), "navigation_menu_camera_list");
        mNavigationDrawer.setCheckedItem(R.id.navigation_menu_camera_list);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                });
    }

    /**
     * Adding a camera starts a separate activity and logout shows the confirm dialog; only the
     * camera list item yields a fragment. In that case the item is checked, the fragment is shown
     * and the drawer closes, while the other two items leave the drawer open.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        Fragment fragment = null;
        String fragmentTag = "";

        // handle navigation item user selects
        switch (menuItem.getItemId()) {
            case R.id.navigation_menu_add_camera:
                Intent addCameraIntent = new Intent(this, AddCameraActivity.class);
                startActivity(addCameraIntent);
                break;
            case R.id.navigation_menu_camera_list:
                fragment = CameraListFragment.newInstance();
                fragmentTag = "navigation_menu_camera_list";
                break;
            case R.id.navigation_menu_logout:
                logoutUser();
                break;
        }

        if (fragment != null) {
            menuItem.setChecked(true);
            setTitle("");

            setMenuFragment(fragment, fragmentTag);

            // close drawer
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public void logoutUser() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The app's version name is appended to the logout message.
        String versionName = packageInfo.versionName;

        // Cancel just closes the dialog, while OK finishes this activity.
        new AlertDialog.Builder(MainActivity.this, R.style.DialogStyle)
                .setIcon(R.mipmap.aplive)
                .setTitle(getString(R.string.navigation_menu_logout))
                .setMessage(getString(R.string.main_logout_message) + "\nVersion: " + versionName)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        thread.start();
                    }
                }).show();
    }

    @Override
    public void gotoFragment(Fragment fragment, String tag) {
        Log.d(TAG, "gotoFragment() with tag: " + tag);

        // The tag serves as both the fragment tag and the back-stack entry name.
        setFragment(fragment, tag);
    }

    @Override
    public void reloadCameraListFragment() {
        // Pushes a fresh camera list on top of the current stack with its own tag rather than
        // going through the menu path, so earlier entries stay below it.
        setFragment(CameraListFragment.newInstance(), "CameraListFragment");
    }

    @Override
    public void displayProgressDialog(boolean show, String title, String message) {
        showProgressDialog(show, title, message);
    }

    @Override
    public void displayToast(String text) {
        showToast(text);
    }

    @Override
    public void displayLongToast(String text) {
        showLongToast(text);
    }

    /**
     * Requesting the camera list while the video editor is visible just goes back one step. Any
     * other case removes the MENU_TAG entry and everything above it, then adds the new fragment as
     * the only MENU_TAG entry. For example, a stack of three (camera list plus two pushed
     * fragments) drops back to a count of one.
     */
    public void setMenuFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (tag.equalsIgnoreCase("navigation_menu_camera_list")) {
            Fragment fragmentVideoEditor = fragmentManager.findFragmentByTag("VideoEditorFragment");
            if (fragmentVideoEditor != null && fragmentVideoEditor.isVisible()) {
                // Calls the superclass directly, which skips this class's logout check in
                // onBackPressed.
                super.onBackPressed();
                Log.d(TAG, "setMenuFragment() VideoEditorFragment currently visible so just using back pressed to return to CameraListFragment.");
                return;
            }
        }

        Log.d(TAG, "setMenuFragment() popping back stack to set menu fragment.");

        // The pop is queued before the commit below, so the two run in that order.
        fragmentManager.popBackStack(MENU_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Added without a fragment tag, so menu fragments cannot be found by tag, unlike those
        // added by setFragment.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(MENU_TAG).commit();
    }

    // wrapper function
    public void setFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adds a new back-stack entry each time, so repeated calls with the same tag stack up.
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * With show true, it creates the dialog once, or shows a hidden one again with the new title
     * and message; a dialog already showing keeps its old text. With show false, it dismisses a
     * showing dialog but keeps the object for reuse.
     */
    private void showProgressDialog(final boolean show, final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(show) {
                    if (mProgressDialog == null) {
                        // The last two arguments make the dialog indeterminate and not cancelable
                        // by the user.
                        mProgressDialog = ProgressDialog.show(MainActivity.this, title, message, true, false);
                        Log.d(TAG, "[showProgressDialog] Showing progress dialog");
                    } else if (!mProgressDialog.isShowing()) {
                        mProgressDialog.setTitle(title);
                        mProgressDialog.setMessage(message);
                        mProgressDialog.show();
                    }

                } else if(mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    Log.d(TAG, "[showProgressDialog] Dismissing progress dialog");
                }
            }
        });
    }

    /**
     * Both toast helpers post to the UI thread so they can be called from worker threads.
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showLongToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
