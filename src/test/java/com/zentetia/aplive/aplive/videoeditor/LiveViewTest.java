package com.zentetia.aplive.aplive.videoeditor;

import static com.zentetia.aplive.aplive.main.MainActivityTest.cameraList;
import static com.zentetia.aplive.aplive.main.MainActivityTest.storeCameras;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    static ActivityController<MainActivity> main;

    /**
     * Stores one camera after a broken entry, starts the app's main screen and taps the camera's
     * card.
     */
    static VideoEditorFragment openCamera(String ip) {
        storeCameras("{\"camData\":[{\"camName\":\"Broken\"},{\"camName\":\"Gate\",\"camIP\":\"" + ip
                + "\",\"camUsername\":\"user\",\"camPassword\":\"password\"}]}");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = cameraList(activity);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("VideoEditorFragment");
        idle(1200);
        return (VideoEditorFragment) editor;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Object player(String method) throws Exception {
        Method m = VideoEditorFragment.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(null);
    }

    static Object field(VideoEditorFragment editor, String name) throws Exception {
        Field f = VideoEditorFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(editor);
    }

    static void click(VideoEditorFragment editor, int id) {
        editor.getView().findViewById(id).performClick();
    }

    @Test
    public void tappedCardOpensEditorPlayingLiveUri() throws Exception {
        VideoEditorFragment editor = openCamera("127.0.0.1:8554");

        assertTrue(editor.isVisible());
        assertEquals(true, field(editor, "mIsLive"));
        assertEquals("rtsp://user:password@127.0.0.1:8554/axis-media/media.amp?resolution=640x360", field(editor, "mLiveUri"));
        assertEquals(1, player("naIsPlaying"));
        assertEquals(0, player("pauseState"));
        assertArrayEquals(new int[]{640, 360}, (int[]) player("naGetVideoRes"));
        assertTrue(editor.getView().findViewById(R.id.live_button).isSelected());
    }

    @Test
    public void fullscreenButtonTogglesFullscreen() throws Exception {
        VideoEditorFragment editor = openCamera("127.0.0.1:8554");
        View leftColumn = editor.getView().findViewById(R.id.left_column);

        click(editor, R.id.fullscreen_button);
        assertEquals(View.GONE, leftColumn.getVisibility());
        assertEquals(View.GONE, editor.getView().findViewById(R.id.video_time_line).getVisibility());

        click(editor, R.id.fullscreen_button);
        idle(600);
        assertEquals(View.VISIBLE, leftColumn.getVisibility());
        assertEquals(1, player("naIsPlaying"));
    }

    @Test
    public void stopAndPaintInLiveViewOnlyToast() throws Exception {
        VideoEditorFragment editor = openCamera("127.0.0.1:8554");

        click(editor, R.id.stop_button);
        assertEquals("This function is only available in recorded mode.", ShadowToast.getTextOfLatestToast());
        click(editor, R.id.paint_tool_button);
        assertEquals("Paint Tool is only available in Recording View", ShadowToast.getTextOfLatestToast());
        assertEquals(0, player("pauseState"));
    }
}
