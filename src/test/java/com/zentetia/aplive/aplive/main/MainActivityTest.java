package com.zentetia.aplive.aplive.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.cameralist.CameraListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String TWO_CAMERAS = "{\"camData\":["
            + "{\"camName\":\"Gate\",\"camIP\":\"127.0.0.1:9\",\"camUsername\":\"u\",\"camPassword\":\"p\"},"
            + "{\"camName\":\"Yard\",\"camIP\":\"127.0.0.2:9\",\"camUsername\":\"u\",\"camPassword\":\"p\"}]}";

    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void storeCameras(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("cameraData", Context.MODE_PRIVATE)
                .edit().putString("allCameraData", json).commit();
    }

    static String storedCameras() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cameraData", Context.MODE_PRIVATE)
                .getString("allCameraData", "");
    }

    public static RecyclerView cameraList(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.camera_list);
        list.measure(800, 600);
        list.layout(0, 0, 800, 600);
        return list;
    }

    static String cardName(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.camera_name)).getText().toString();
    }

    @Test
    public void mainScreenShowsToolbarDrawerAndCameraList() {
        storeCameras(TWO_CAMERAS);
        MainActivity activity = startMain();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        assertNotNull(toolbar.getNavigationIcon());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(3, menu.size());
        assertEquals("Add camera", menu.getItem(0).getTitle().toString());
        assertEquals("Camera list", menu.getItem(1).getTitle().toString());
        assertEquals("Logout", menu.getItem(2).getTitle().toString());
        assertTrue(menu.findItem(R.id.navigation_menu_camera_list).isChecked());

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CameraListFragment);
        RecyclerView list = cameraList(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Gate", cardName(list, 0));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void addCameraAppendsToStoredCamerasAndListShowsIt() throws Exception {
        storeCameras(TWO_CAMERAS);
        MainActivity main = startMain();
        main.selectDrawerItem(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.navigation_menu_add_camera));
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddCameraActivity.class.getName(), addIntent.getComponent().getClassName());

        AddCameraActivity add = Robolectric.buildActivity(AddCameraActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.camera_name)).setText("Door");
        ((EditText) add.findViewById(R.id.camera_ip)).setText("127.0.0.3:8080");
        ((EditText) add.findViewById(R.id.camera_username)).setText("admin");
        ((EditText) add.findViewById(R.id.camera_password)).setText("secret");
        add.findViewById(R.id.ok_button).performClick();

        JSONArray cameras = new JSONObject(storedCameras()).getJSONArray("camData");
        assertEquals(3, cameras.length());
        JSONObject door = cameras.getJSONObject(2);
        assertEquals("Door", door.getString("camName"));
        assertEquals("127.0.0.3:8080", door.getString("camIP"));
        assertEquals("admin", door.getString("camUsername"));
        assertEquals("secret", door.getString("camPassword"));
        assertTrue(add.isFinishing());

        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = cameraList(shown);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Door", cardName(list, 2));
    }

    @Test
    public void longPressRemovesCameraOnlyAfterOk() throws Exception {
        // a broken entry between the two cameras
        storeCameras(TWO_CAMERAS.replace("},{", "},{\"camName\":\"Broken\"},{"));
        MainActivity activity = startMain();
        RecyclerView list = cameraList(activity);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove camera Yard (127.0.0.2:9)?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, new JSONObject(storedCameras()).getJSONArray("camData").length());
        assertEquals(2, list.getAdapter().getItemCount());

        // OK only after three seconds
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray left = new JSONObject(storedCameras()).getJSONArray("camData");
        assertEquals(1, left.length());
        assertEquals("Yard", left.getJSONObject(0).getString("camName"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Yard", cardName(cameraList(activity), 0));
    }

    @Test
    public void logoutShowsVersionAndOkClosesApp() throws Exception {
        MainActivity activity = startMain();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Logout", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\nVersion: 1.31"));
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }
}
