/*
 * Drives the video editor's Review mode under Robolectric against a CameraStandIn HTTP server
 * started fresh for each test, so every recording's time is relative to that server's clock.
 * Static helpers open the editor, wait while it leaves live mode, read the player's position, drag
 * the chart and pause playback. The tests then check the chart's data sets, the loaded recording
 * URI, the player position and the centred marker. Real sleeps alternate with idling the main
 * looper because the editor finishes its work asynchronously.
 */
package com.zentetia.aplive.aplive.videoeditor;

import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.click;
import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.field;
import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.idle;
import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.openCamera;
import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.sun.net.httpserver.HttpServer;
import com.zentetia.aplive.aplive.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * Recreated before each test, so recording times start from a new clock each time.
     */
    private HttpServer camera;

    @Before
    public void startCamera() throws Exception {
        // Port 0 lets the OS pick a free port, and the helpers read the real one back through
        // getAddress().getPort().
        camera = CameraStandIn.start(0, "user", "password");
    }

    @After
    public void stopCamera() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        camera.stop(0);
    }

    /** Opens the stand-in camera's editor and presses Review; returns once recording view plays. */
    static VideoEditorFragment review(HttpServer camera) throws Exception {
        VideoEditorFragment editor = openCamera("127.0.0.1:" + camera.getAddress().getPort());
        click(editor, R.id.review_button);
        // Polls for at most 200 × 20 ms = 4 s, and Boolean.TRUE.equals treats a null mIsLive as
        // done. Idling the main looper between sleeps lets callbacks posted by background work
        // run.
        for (int i = 0; i < 200 && Boolean.TRUE.equals(field(editor, "mIsLive")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle(1600);
        return editor;
    }

    /**
     * Unboxes the player's time as a double. The assertions treat it as seconds into the loaded
     * recording, for example 600 right after Review on the open one.
     */
    static double time() throws Exception {
        return (double) player("naGetTime");
    }

    /** Drags the chart by dx pixels in one gesture. */
    static void drag(LineChart chart, float dx) {
        // All three events share one down time, so they form a single gesture, and y stays at 10
        // so only x changes.
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A positive dx pans toward earlier x: the test that drags 100 s worth of pixels expects
        // mCurrentX to drop by 100.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /** Waits up to 5 s for a toast that starts with start; returns the latest toast. */
    static String waitForToast(String start) throws Exception {
        // 250 tries of 20 ms give the 5 s limit.
        for (int i = 0; i < 250; i++) {
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast.startsWith(start)) {
                return toast;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns the latest toast even when it does not match, or null when there is none, so a
        // failing assertEquals shows what actually appeared.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Pauses with Stop and waits out the poller's next round, so the position holds still. */
    static long pausedPosition(VideoEditorFragment editor) throws Exception {
        click(editor, R.id.stop_button);
        // A shorter wait could read a position that the poller is still updating.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        return (long) field(editor, "mCurrentX");
    }

    @Test
    public void reviewPutsRecordingsOnChartAndPlaysFirst() throws Exception {
        VideoEditorFragment editor = review(camera);
        LineData data = ((LineChart) editor.getView().findViewById(R.id.chart_view)).getData();

        // Index 2 is the open recording, index 1 the recording before it, and index 3 FakeData.
        assertEquals(4, data.getDataSetCount());
        assertEquals("FakeData", data.getDataSets().get(3).getLabel());
        // FakeData ends 10000 s after the camera's clock, where the open recording ends
        assertEquals(data.getDataSets().get(2).getXMax() + 10000, data.getDataSets().get(3).getXMax(), 1);
        String first = data.getDataSets().get(2).getLabel();
        // The id comes from the data set's label, and 640x360 is the resolution CameraStandIn
        // lists for each recording.
        assertTrue(((String) field(editor, "mRecordingUri")).endsWith("?recordingid=" + first + "&resolution=640x360"));
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.video_time_line).getVisibility());
        assertEquals(1, player("naIsPlaying"));
        // the open recording started 10 minutes before the camera's clock
        assertEquals(600, time(), 5);
    }

    @Test
    public void reviewWithCameraDownToastsConnectionFailed() throws Exception {
        // With the server stopped, the editor's request to the old port fails to connect.
        camera.stop(0);
        VideoEditorFragment editor = openCamera("127.0.0.1:" + camera.getAddress().getPort());
        click(editor, R.id.review_button);
        assertEquals("Camera connection failed.", waitForToast("Camera connection"));
        // The failed Review leaves the editor in live mode.
        assertEquals(true, field(editor, "mIsLive"));
    }

    @Test
    public void dragSeeksInOpenRecordingOrLoadsRecordingUnderIt() throws Exception {
        VideoEditorFragment editor = review(camera);
        LineChart chart = editor.getView().findViewById(R.id.chart_view);
        // Multiplying a span of x by this value gives the drag distance in pixels.
        float pixelsPerSecond = chart.getWidth() / chart.getVisibleXRange();
        long end = (long) field(editor, "mCurrentX");

        drag(chart, 100 * pixelsPerSecond);
        idle(600);
        assertEquals(end - 100, (long) field(editor, "mCurrentX"), 2);
        // 100 s back from the open recording's end: 600 − 100 = 500 s into it.
        assertEquals(500, time(), 5);

        // back to 240 s into the recording before the open one
        String open = (String) field(editor, "mRecordingUri");
        ILineDataSet earlier = chart.getData().getDataSets().get(1);
        // Drag span = current x − (earlier start + 240). With the camera clock at T, the view at T
        // − 100 and the earlier recording starting at T − 3600, that is 3260 s.
        drag(chart, (end - 100 - earlier.getXMin() - 240) * pixelsPerSecond);
        // Waits longer than after the first drag, because another recording must be loaded before
        // it plays.
        idle(1200);
        String loaded = (String) field(editor, "mRecordingUri");
        assertTrue(loaded.endsWith("?recordingid=" + earlier.getLabel() + "&resolution=640x360"));
        assertTrue(!loaded.equals(open));
        assertEquals(1, player("naIsPlaying"));
        // Playback starts at the dragged-to point, 240 s into the loaded recording.
        assertEquals(240, time(), 5);
    }

    @Test
    public void positionFollowsPlaybackAlsoInRecordingLoadedByDrag() throws Exception {
        VideoEditorFragment editor = review(camera);
        LineChart chart = editor.getView().findViewById(R.id.chart_view);
        TextView marker = editor.getView().findViewById(R.id.marker_text);
        VideoEditorPresenter presenter = (VideoEditorPresenter) field(editor, "mPresenter");
        ILineDataSet open = chart.getData().getDataSets().get(2);
        long reviewed = (long) field(editor, "mCurrentX");

        // Just over two seconds of playing, so the paused position should be about 2 s later.
        Thread.sleep(2100);
        long x = pausedPosition(editor);
        assertTrue(x > reviewed);
        // Position = the recording's first x plus the player's time, within 1 s.
        assertEquals(open.getXMin() + (long) time(), x, 1);
        // The chart keeps the current position in the middle of its viewport.
        assertEquals(x, chart.getLowestVisibleX() + chart.getVisibleXRange() / 2, 1);
        assertEquals(editor.getString(R.string.video_editor_playing_time, presenter.getFormattedValue(x)),
                marker.getText().toString());

        // 240 s into the recording before the open one, then two seconds of playing there
        ILineDataSet earlier = chart.getData().getDataSets().get(1);
        // The same sum as in the previous test, with the pixel scale worked out inline.
        drag(chart, (x - earlier.getXMin() - 240) * chart.getWidth() / chart.getVisibleXRange());
        idle(1200);
        long landed = (long) field(editor, "mCurrentX");
        Thread.sleep(2100);
        x = pausedPosition(editor);
        // Later than where the drag landed and before the earlier recording's end, so playback
        // went on inside that recording.
        assertTrue(x > landed && x < earlier.getXMax());
        assertEquals(earlier.getXMin() + (long) time(), x, 1);
    }
}
