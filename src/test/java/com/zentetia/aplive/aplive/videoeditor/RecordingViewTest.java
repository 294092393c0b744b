package com.zentetia.aplive.aplive.videoeditor;

import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.click;
import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.field;
import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.idle;
import static com.zentetia.aplive.aplive.videoeditor.LiveViewTest.player;
import static com.zentetia.aplive.aplive.videoeditor.ReviewTest.drag;
import static com.zentetia.aplive.aplive.videoeditor.ReviewTest.pausedPosition;
import static com.zentetia.aplive.aplive.videoeditor.ReviewTest.review;
import static com.zentetia.aplive.aplive.videoeditor.ReviewTest.time;
import static com.zentetia.aplive.aplive.videoeditor.ReviewTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.simplify.ink.InkView;
import com.sun.net.httpserver.HttpServer;
import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.main.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import standin.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class RecordingViewTest {

    private HttpServer camera;
    private VideoEditorFragment editor;

    @Before
    public void openRecordings() throws Exception {
        camera = CameraStandIn.start(0, "user", "password");
        editor = review(camera);
    }

    @After
    public void stopCamera() {
        camera.stop(0);
    }

    private View view(int id) {
        return editor.getView().findViewById(id);
    }

    private static Object inkField(InkView ink, String name) throws Exception {
        Field f = InkView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(ink);
    }

    private Intent nextStarted() {
        return shadowOf(editor.getActivity()).getNextStartedActivity();
    }

    @Test
    public void stopPausesAndShowsInkPlayPlaysOn() throws Exception {
        click(editor, R.id.stop_button);
        assertEquals(1, player("pauseState"));
        assertEquals(1, player("naIsPlaying"));
        assertEquals(View.VISIBLE, view(R.id.ink).getVisibility());
        double paused = time();
        Thread.sleep(600);
        assertEquals(paused, time(), 0.01);

        click(editor, R.id.play_button);
        assertEquals(0, player("pauseState"));
        assertEquals(View.INVISIBLE, view(R.id.ink).getVisibility());
        assertEquals(paused, time(), 1);
    }

    @Test
    public void paintToolSetsPenOnInkAndSavesIt() throws Exception {
        Utils.saveIntToSharedPreferences("penWidth", 3);
        Utils.saveIntToSharedPreferences("penColor", Color.RED);
        click(editor, R.id.paint_tool_button);
        idle(100);
        assertEquals(1, player("pauseState"));
        View dialog = ((PaintToolDialogFragment) editor.getFragmentManager().findFragmentByTag("paint_tool_dialog_fragment")).getView();
        TextView width = dialog.findViewById(R.id.pen_width_value);
        View colour = dialog.findViewById(R.id.pen_colour_button);
        assertEquals("Pen width: 3", width.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) colour.getBackground()).getColor());

        ((SeekBar) dialog.findViewById(R.id.pen_opacity_seekbar)).setProgress(40);
        assertEquals("Pen opacity: 40", ((TextView) dialog.findViewById(R.id.pen_opacity_value)).getText().toString());

        colour.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        hue.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        long now = SystemClock.uptimeMillis();
        // halfway down the hue bar is hue 180
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 100, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(Color.CYAN, ((ColorDrawable) colour.getBackground()).getColor());

        dialog.findViewById(R.id.reset_button).performClick();
        assertEquals("Pen width: 1", width.getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) colour.getBackground()).getColor());

        ((SeekBar) dialog.findViewById(R.id.pen_width_seekbar)).setProgress(3);
        assertEquals("Pen width: 4", width.getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        InkView ink = (InkView) view(R.id.ink);
        assertEquals(Color.BLACK, ((Paint) inkField(ink, "paint")).getColor());
        float stroke = 8 * editor.getResources().getDisplayMetrics().density;
        assertEquals(stroke, (float) inkField(ink, "minStrokeWidth"), 0.01f);
        assertEquals(stroke, (float) inkField(ink, "maxStrokeWidth"), 0.01f);
        assertEquals(4, Utils.getIntFromSharedPreferences("penWidth", 0));
        assertEquals(Color.BLACK, Utils.getIntFromSharedPreferences("penColor", 0));

        click(editor, R.id.paint_tool_button);
        idle(100);
        dialog = ((PaintToolDialogFragment) editor.getFragmentManager().findFragmentByTag("paint_tool_dialog_fragment")).getView();
        assertEquals("Pen width: 4", ((TextView) dialog.findViewById(R.id.pen_width_value)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.pen_width_seekbar)).setProgress(0);
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals(4, Utils.getIntFromSharedPreferences("penWidth", 0));
        assertEquals(stroke, (float) inkField(ink, "maxStrokeWidth"), 0.01f);
    }

    @Test
    public void screenshotWhilePausedWritesJpeg() throws Exception {
        click(editor, R.id.screenshot_button);
        assertEquals("Please stop the video before taking a scrrenshot.", ShadowToast.getTextOfLatestToast());

        click(editor, R.id.stop_button);
        click(editor, R.id.screenshot_button);
        assertEquals("Screenshot successfully taken.", waitForToast("Screenshot"));
        File[] shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "APLive/screenshots").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg"));
        assertTrue(shots[0].length() > 0);
    }

    @Test
    public void exportAndCropSaveMp4AndOpenIt() throws Exception {
        for (int button : new int[]{R.id.export_button, R.id.crop_button}) {
            ShadowToast.reset();
            click(editor, button);
            String toast = waitForToast("Video exported to ");
            assertTrue(toast, toast.startsWith("Video exported to "));
            String mp4 = toast.substring("Video exported to ".length());
            assertTrue(new File(mp4).length() > 0);
            assertFalse(new File(mp4.replace(".mp4", ".mkv")).exists());
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("video/mp4", view.getType());
            assertEquals(mp4, view.getData().toString());
        }
    }

    @Test
    public void exportWithDroppedConnectionOrCameraDownFails() throws Exception {
        CameraStandIn.dropExports = true;
        try {
            click(editor, R.id.export_button);
            assertEquals("Video export failed.", waitForToast("Video export"));
        } finally {
            CameraStandIn.dropExports = false;
        }
        File exports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "APLive");
        assertEquals(0, exports.listFiles(File::isFile).length);

        ShadowToast.reset();
        camera.stop(0);
        click(editor, R.id.export_button);
        assertEquals("Video export failed.", waitForToast("Video export"));
    }

    @Test
    public void setStartAndSetEndMarkOneRangeOnChart() throws Exception {
        LineData data = ((LineChart) view(R.id.chart_view)).getData();
        long x = pausedPosition(editor);

        click(editor, R.id.set_start_button);
        idle(10);
        ILineDataSet range = data.getDataSetByLabel("ExportData", true);
        assertEquals(x, range.getXMin(), 0.5);
        assertEquals(x + 350, range.getXMax(), 0.5);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Selected "));

        click(editor, R.id.set_end_button);
        idle(10);
        assertEquals(5, data.getDataSetCount());
        range = data.getDataSetByLabel("ExportData", true);
        assertEquals(x - 350, range.getXMin(), 0.5);
        assertEquals(x, range.getXMax(), 0.5);
    }

    @Test
    public void videoFolderStopsOpensGalleryAndResumesWherePlaybackStopped() throws Exception {
        click(editor, R.id.video_folder_button);
        double stopped = time();
        assertEquals(0, player("naIsPlaying"));
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        LiveViewTest.main.pause().stop().restart().start().resume();
        idle(600);
        assertEquals(1, player("naIsPlaying"));
        assertEquals(stopped, time(), 1);
        // surface events reach the editor again after the pause
        assertTrue(shadowOf((SurfaceView) view(R.id.surface_video)).getFakeSurfaceHolder().getCallbacks().contains(editor));

        // after a drag, two seconds of playing before the gallery
        LineChart chart = (LineChart) view(R.id.chart_view);
        drag(chart, 100 * chart.getWidth() / chart.getVisibleXRange());
        idle(600);
        Thread.sleep(2100);
        click(editor, R.id.video_folder_button);
        stopped = time();
        LiveViewTest.main.pause().stop().restart().start().resume();
        idle(600);
        assertEquals(stopped, time(), 1);
    }

    @Test
    public void liveButtonReturnsToLiveView() throws Exception {
        click(editor, R.id.live_button);
        idle(600);
        assertEquals(true, field(editor, "mIsLive"));
        assertTrue(view(R.id.live_button).isSelected());
        assertEquals(View.INVISIBLE, view(R.id.video_time_line).getVisibility());
        assertEquals(1, player("naIsPlaying"));
        assertNotNull(field(editor, "mLiveUri"));
        assertTrue(((int[]) player("naGetVideoRes"))[0] == 640);
    }
}
