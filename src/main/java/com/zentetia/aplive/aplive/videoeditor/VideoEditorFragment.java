/*
 * Plays either a live camera stream or a stored recording through the static native player
 * methods, and keeps a chart timeline in step with playback. VideoEditorPresenter supplies URIs,
 * chart data and export results through the VideoEditorContract callbacks. The fragment converts
 * between chart x values, which are seconds relative to mPresenter.mTimestampReference, and player
 * positions. A polling executor started by getTime moves the chart with playback; chart gestures
 * stop it, and onChartGestureEnd or onRecordingLoaded seek to the dragged point. Each initVideo
 * call runs inside a 500 ms CountDownTimer.
 */
package com.zentetia.aplive.aplive.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.zentetia.aplive.aplive.Data;
import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.cameralist.Camera;
import com.zentetia.aplive.aplive.main.BaseFragment;
import com.zentetia.aplive.aplive.main.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.simplify.ink.InkView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Also acts as the listener for the date picker, paint tool and export dialogs, for chart gestures
 * and for the video SurfaceView's holder, so the callbacks further down are driven by those
 * components rather than called from this class.
 */
public class VideoEditorFragment extends BaseFragment implements VideoEditorContract,
        DatePickerFragment.DatePickerDialogListener, PaintToolDialogFragment.PaintToolDialogFragmentListener,
        ExportSessionDialogFragment.ExportSessionDialogFragmentListener, OnChartGestureListener, SurfaceHolder.Callback {

    private static final String TAG = "VideoEditorFragment";

    /**
     * SharedPreferences keys under which onPause saves playback state and restoreSettings reads it
     * back.
     */
    private static final String RECORDING_URI = "RecordingUri";
    private static final String LIVE_URI = "LiveUri";

    private static final String CURRENT_POSITION = "CurrentPosition";
    private static final String PREVIOUS_POSITION = "PreviousPosition";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String CURRENT_X = "CurrentX";
    private static final String PREVIOUS_X = "PreviousX";
    private static final String CROP_START = "CropStart";
    private static final String CROP_END = "CropEnd";

    private static final String IS_CAMERA_CONNECTED = "IsCameraConnected";
    private static final String IS_SCROLLING = "IsScrolling";
    private static final String CROP_ENABLED = "CropEnabled";
    private static final String IS_LIVE = "IsLive";

    // Native FFmpeg libraries and the player bridge
    static {
        // Runs once when the class loads, before any native method can be called; the order
        // matters because each library must be loaded after those it links against, and a missing
        // library makes loadLibrary throw UnsatisfiedLinkError so the class fails to initialise.
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("swscale");
        System.loadLibrary("tutorial02");
    }

    /**
     * Captured in onCreate; initialiseChart reads colours through it and the presenter receives
     * it.
     */
    private Context mContext;
    private OnFragmentInteractionListener mListener;

    /**
     * Stays null when mCameraIp is null, since initialisePresenter returns early in that case.
     */
    private VideoEditorPresenter mPresenter;

    private String mRecordingUri;
    private String mLiveUri;

    /**
     * Seconds into the current recording; onCameraRecordingsLoadedSuccessfully derives it from the
     * camera time and seeks there.
     */
    private int mCurrentPosition = 0;
    private int mPreviousPosition = 0;

    /**
     * Chart x bounds of the loaded recording; onChartGestureEnd seeks within the file only when
     * mCurrentX lies strictly between them.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    /**
     * Playhead on the chart's x axis, in seconds relative to mPresenter.mTimestampReference;
     * written by the time poller, chart gestures and the recording loader.
     */
    private long mCurrentX = 0;
    private long mPreviousX = 0;

    /**
     * Export range in the same chart units as mCurrentX; zero means nothing selected.
     */
    private long mCropStart = 0;
    private long mCropEnd = 0;

    /**
     * Set by the export handler; onResume then clears the drawing and resumes playback if the
     * player reports pauseState() of 1.
     */
    private boolean isFinalised = false;

    /**
     * True once a recording has been loaded from the camera; it gates the crop toggle and chooses
     * between seeking and reloading in onChartGestureEnd.
     */
    private boolean mIsCameraConnected = false;
    /**
     * True from the start of a chart gesture until getSeek sees the native seek position reach 0;
     * while set, the time poller leaves mCurrentX alone.
     */
    private boolean mIsScrolling = false;
    private boolean mCropEnabled = false;
    private boolean mIsLive = false;

    /**
     * When true, onCameraRecordingsLoadedSuccessfully only swaps in the presenter's skip recording
     * URI and does not switch views.
     */
    private boolean fiveseconds = false;
    private boolean isScrolled = false;
    /**
     * Set in onDestroy and checked by delayed timers and presenter callbacks that can fire after
     * the fragment is gone.
     */
    private boolean mIsDestroyed = false;

    private String mCameraIp;

    /**
     * Left padding saved when entering full screen and restored to all four sides when leaving it.
     */
    private int mViewPadding = 0;
    private boolean mIsFullScreen = false;

    private View mView;

    // VIEWS
    private ImageButton mPaintToolButton;
    private ImageButton mLiveButton;
    private ImageButton mPlayButton;
    private ImageButton mReviewButton;
    private ImageButton mStopButton;
    private ImageButton mCropButton;
    private TextView mMarkerText;
    private SurfaceView mVideoView;
    private LineChart mChart;
    private FrameLayout mVideoFrame;


    private FrameLayout mTimeLine;


    /**
     * Seek target in seconds handed to naSeek after a reload, a drag or a return from the gallery.
     */
    int desiredPosition = 0;


    /**
     * Start of the loaded recording in epoch milliseconds; seek targets are computed as a
     * millisecond offset from it.
     */
    private long recordingDateTimeStamp = 0;


    /**
     * Only logged by the screenshot handler.
     */
    private long lastSeekPosition = 0;

    private ImageButton mFullScreenButton;
    private FrameLayout mBufferingLayout;
    private Button mExportButton;

    /**
     * Last value read from naGetTime by the time poller; the code treats it as seconds, since
     * getTime multiplies it by 1000 to get milliseconds.
     */
    double playerTime = 0;
    /**
     * Result of the last naInit call; initVideo treats a negative value as no video.
     */
    int naInitLog = -1;
    /**
     * Each getTime call creates a new executor and stores it here, so shutting this field down
     * stops only the most recent time poller.
     */
    ScheduledExecutorService scheduledExecutorService;
    ScheduledExecutorService scheduledExecutorSeekService;
    /**
     * Start of the playing recording, in epoch milliseconds.
     */
    private long videoStartTime = 0;

    /**
     * Written nowhere in the shown code beyond its initial zero.
     */
    private long videoEndTime = 0;


    private InkView ink;
    private Runnable mRunnable;

    private LinearLayout mCropLayout;
    private Button mSetStartButton;
    private Button mSetEndButton;
    private ImageButton mScreenshotButton;
    private ImageButton mVideoFolderButton;


    /**
     * Set before the gallery is opened so the next onResume restarts playback at desiredPosition.
     */
    boolean isVideoFolder = false;
    private ImageView blackImageView;

    public VideoEditorFragment() {
        // Required empty public constructor
    }

    /**
     * The camera IP is also kept in the arguments, so a fragment recreated through the empty
     * constructor gets it back in onCreate.
     */
    public static VideoEditorFragment newInstance(String cameraIp) {
        VideoEditorFragment fragment = new VideoEditorFragment();
        fragment.mCameraIp = cameraIp;
        Bundle args = new Bundle();
        args.putString("cameraIp", cameraIp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera IP is read back from the arguments, so the value set directly by newInstance
        // is replaced by the same string from the bundle.
        mContext = getContext();
        mCameraIp = getArguments().getString("cameraIp");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "CreateView");
        View view = inflater.inflate(R.layout.fragment_video_editor, container, false);

        mView = view;

        // initialiseViews starts a 500 ms timer that calls setLiveView, which touches
        // mFullScreenButton; the button is assigned below before that timer can fire, because the
        // timer fires on the main thread after this method returns.
        initialisePresenter();
        initialiseViews(view);

        mFullScreenButton = (ImageButton) view.findViewById(R.id.fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFullScreen) {
                    closeFullScreen();
                } else {
                    openFullScreen();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach() called!!!");
        try {
            // The host activity must implement OnFragmentInteractionListener; any other host fails
            // here with a ClassCastException naming it.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach() called!!!");
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() called!!!");
        // The flag is set before stopping so that timers and callbacks still pending see the
        // fragment as gone.
        mIsDestroyed = true;
        stopPlaying();
        mListener = null;

        // stopPlaying already shuts this executor down, so this second shutdown has no further
        // effect; ExecutorService.shutdown may be called repeatedly.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback stops surface events reaching this fragment while paused; onResume
        // adds it back.
        mVideoView.getHolder().removeCallback(this);

        Log.d(TAG, "onPause() called!!!");

        Log.d(TAG, "onPause() mRecordingUri: " + mRecordingUri);
        Log.d(TAG, "onPause() mLiveUri: " + mLiveUri);
        Log.d(TAG, "onPause() mCurrentPosition: " + mCurrentPosition);
        Log.d(TAG, "onPause() mPreviousPosition: " + mPreviousPosition);
        Log.d(TAG, "onPause() mStartTime: " + mStartTime);
        Log.d(TAG, "onPause() mEndTime: " + mEndTime);
        Log.d(TAG, "onPause() mCurrentX: " + mCurrentX);
        Log.d(TAG, "onPause() mPreviousX: " + mPreviousX);
        Log.d(TAG, "onPause() mIsLive: " + mIsLive);

        // Only URIs, positions, chart x values and the live flag are saved; crop bounds, the
        // scrolling flag and the camera connection flag are not written here.
        Utils.saveStringToSharedPreferences(RECORDING_URI, mRecordingUri);
        Utils.saveStringToSharedPreferences(LIVE_URI, mLiveUri);

        Utils.saveIntToSharedPreferences(CURRENT_POSITION, mCurrentPosition);
        Utils.saveIntToSharedPreferences(PREVIOUS_POSITION, mPreviousPosition);
        Utils.saveLongToSharedPreferences(START_TIME, mStartTime);
        Utils.saveLongToSharedPreferences(END_TIME, mEndTime);
        Utils.saveLongToSharedPreferences(CURRENT_X, mCurrentX);
        Utils.saveLongToSharedPreferences(PREVIOUS_X, mPreviousX);

        Utils.saveBooleanToSharedPreferences(IS_LIVE, mIsLive);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() called!!!");
        // Settings are restored before the surface callback is re-added, so surface events that
        // follow see the restored mIsLive and URIs.
        restoreSettings();

        // The surface callback removed in onPause is added back on every resume. isFinalised is
        // set by the export handler.
        mVideoView.getHolder().addCallback(this);
        if (isFinalised) {

            if (ink != null && ink.getWidth() > 0 && ink.getHeight() > 0) {
                ink.clear();
                ink.setVisibility(View.INVISIBLE);
            }
            // pauseState() of 1 is the case the code treats as paused; naReplay is called only
            // then.
            if (pauseState() == 1) {
                naReplay();

            }

        }


        if (isVideoFolder) {

            if (ink != null && ink.getWidth() > 0 && ink.getHeight() > 0) {
                ink.clear();
                ink.setVisibility(View.INVISIBLE);
            }
            // Playback was stopped when the gallery opened, so the player is replayed, and after
            // 500 ms the video is reinitialised, started and moved to the position saved by
            // openVideoFolderButtonClick.
            naReplay();

            new CountDownTimer(500, 500) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    initVideo();
                    startPlaying();
                    naSeek(desiredPosition);
                    isVideoFolder = false;
                }
            }.start();
        }

    }

    private void openFullScreen() {
        mFullScreenButton.setImageResource(R.mipmap.fullscreen_exit);
        mIsFullScreen = true;

        // Only the left padding is stored; closeFullScreen applies it to all four sides, so uneven
        // padding is not restored exactly.
        mViewPadding = mView.getPaddingLeft();

        View leftColumn = mView.findViewById(R.id.left_column);
        leftColumn.setVisibility(View.GONE);

        View rightColumn = mView.findViewById(R.id.right_column);
        rightColumn.setVisibility(View.GONE);

        View rightColumnPadding = mView.findViewById(R.id.right_column_padding);
        rightColumnPadding.setVisibility(View.GONE);

        mTimeLine.setVisibility(View.GONE);
        mView.setPadding(0, 0, 0, 0);

        // FLAG_FULLSCREEN hides the status bar; closeFullScreen does not clear this flag.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float displayWidth = metrics.widthPixels;
        float displayHeight = metrics.heightPixels;

        float originalWidth = mVideoView.getLayoutParams().width;
        float originalHeight = mVideoView.getLayoutParams().height;

        // For a 1280 by 720 surface on a 1920 by 1080 display, xScale is 1.5 and yScale is 1.5; on
        // a 2400 by 1080 display xScale is 1.875 while yScale stays 1.5.
        float xScale = displayWidth / originalWidth;
        float yScale = displayHeight / originalHeight;

        // Both axes are scaled by xScale, so the video keeps its aspect ratio and is sized by
        // width; yScale is only logged.
        mVideoView.setScaleX(xScale);
        mVideoView.setScaleY(xScale);

        Log.d(TAG, "openFullScreen() origWidth: " + originalWidth + ", origHeight: " + originalHeight);
        Log.d(TAG, "openFullScreen() displayWidth: " + displayWidth + ", displayHeight: " + displayHeight);
        Log.d(TAG, "openFullScreen() xScale: " + xScale + ", yScale: " + yScale);
    }

    private void closeFullScreen() {
        mIsFullScreen = false;
        mFullScreenButton.setImageResource(R.mipmap.fullscreen_enter);

        View leftColumn = mView.findViewById(R.id.left_column);
        leftColumn.setVisibility(View.VISIBLE);

        View rightColumn = mView.findViewById(R.id.right_column);
        rightColumn.setVisibility(View.VISIBLE);

        View rightColumnPadding = mView.findViewById(R.id.right_column_padding);
        rightColumnPadding.setVisibility(View.VISIBLE);

        mTimeLine.setVisibility(View.VISIBLE);
        mView.setPadding(mViewPadding, mViewPadding, mViewPadding, mViewPadding);

        mVideoView.setScaleX(1f);
        mVideoView.setScaleY(1f);

        // In live mode setLiveView restarts the stream: it stops playback and reinitialises it 500
        // ms later against the restored surface size.
        if (mIsLive) {
            setLiveView();
        }
    }

    private void initVideo() {
            
        // The surface must be set before naInit and naSetup so the native player has a target for
        // decoded frames.
        naSetSurface(mVideoView.getHolder().getSurface());

        // mIsLive decides the source: mRecordingUri for playback, mLiveUri for the live stream.
        if (!mIsLive) {
            naInitLog = naInit(mRecordingUri);
        } else {
            
            naInitLog = naInit(mLiveUri);
        }



        if (naInitLog >= 0) {
            try {

                // The reported resolution is only logged; the surface and the native output are
                // always set to 1280 by 720.
                int resolution[] = naGetVideoRes();
                Log.v("VideoEditorFragment", "res size " + resolution.length);
                Log.v("VideoEditorFragment", "res width " + resolution[0] + ": height " + resolution[1]);
                updateSurfaceView(1280, 720);
                naSetup(1280, 720);
            } catch (Exception e) {
                Log.v("VideoEditorFragment", "Exception in res: " + e.toString());
            }

        } else {
            // Any negative result from naInit lands here and leaves playback unstarted.
            Toast.makeText(getContext(), "No video", Toast.LENGTH_LONG).show();

        }
    }

    private void startPlaying() {

        // getTime starts a new polling executor each time this runs, so every call to startPlaying
        // should follow a stopPlaying or a shutdown of the previous poller.
        naPlay();


        getTime();

    }

    private void stopPlaying() {

        // Shutting the executor down cancels its periodic task, since a
        // ScheduledThreadPoolExecutor drops periodic tasks on shutdown by default, so mCurrentX
        // stops following the player.
        naStop();

        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }

    }

    private void updateSurfaceView(int width, int height) {
        // The cast requires the SurfaceView's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        params.width = width;
        params.height = height;

        mVideoView.setLayoutParams(params);
    }

    private void restoreSettings() {
        // Reads back each value onPause wrote under the same key; numeric fields fall to zero and
        // mIsLive to false when no value comes back.
        mRecordingUri = Utils.getStringFromSharedPreferences(RECORDING_URI, mRecordingUri);
        mLiveUri = Utils.getStringFromSharedPreferences(LIVE_URI, mLiveUri);

        mCurrentPosition = Utils.getIntFromSharedPreferences(CURRENT_POSITION, 0);
        mPreviousPosition = Utils.getIntFromSharedPreferences(PREVIOUS_POSITION, 0);
        mStartTime = Utils.getLongFromSharedPreferences(START_TIME, 0);
        mEndTime = Utils.getLongFromSharedPreferences(END_TIME, 0);
        mCurrentX = Utils.getLongFromSharedPreferences(CURRENT_X, 0);
        mPreviousX = Utils.getLongFromSharedPreferences(PREVIOUS_X, 0);

        mIsLive = Utils.getBooleanFromSharedPreferences(IS_LIVE, false);

        Log.d(TAG, "restoreSettings() mRecordingUri: " + mRecordingUri);
        Log.d(TAG, "restoreSettings() mLiveUri: " + mLiveUri);
        Log.d(TAG, "restoreSettings() mCurrentPosition: " + mCurrentPosition);
        Log.d(TAG, "restoreSettings() mPreviousPosition: " + mPreviousPosition);
        Log.d(TAG, "restoreSettings() mStartTime: " + mStartTime);
        Log.d(TAG, "restoreSettings() mEndTime: " + mEndTime);
        Log.d(TAG, "restoreSettings() mCurrentX: " + mCurrentX);
        Log.d(TAG, "restoreSettings() mPreviousX: " + mPreviousX);
        Log.d(TAG, "restoreSettings() mIsLive: " + mIsLive);
    }

    private void initialisePresenter() {
        // Without a camera IP the presenter is not created, and handlers that use mPresenter
        // cannot run.
        SharedPreferences prefs = getActivity().getSharedPreferences("cameraData", Context.MODE_PRIVATE);
        Log.d(TAG, "Camera IP: " + mCameraIp);
        if (mCameraIp == null) {

            return;
        }

        mPresenter = new VideoEditorPresenter(mContext, this, prefs, mCameraIp);
    }

    private void initialiseViews(final View view) {

        mTimeLine = (FrameLayout) view.findViewById(R.id.video_time_line);
        mPaintToolButton = (ImageButton) view.findViewById(R.id.paint_tool_button);
        mLiveButton = (ImageButton) view.findViewById(R.id.live_button);
        mPlayButton = (ImageButton) view.findViewById(R.id.play_button);
        mReviewButton = (ImageButton) view.findViewById(R.id.review_button);
        mStopButton = (ImageButton) view.findViewById(R.id.stop_button);
        mCropButton = (ImageButton) view.findViewById(R.id.crop_button);
        mExportButton = (Button) view.findViewById(R.id.export_button);
        mCropLayout = (LinearLayout) view.findViewById(R.id.crop_layout);
        mSetStartButton = (Button) view.findViewById(R.id.set_start_button);
        mSetEndButton = (Button) view.findViewById(R.id.set_end_button);
        blackImageView = (ImageView) view.findViewById(R.id.blackImg);
        mScreenshotButton = (ImageButton) view.findViewById(R.id.screenshot_button);
        mVideoFolderButton = (ImageButton) view.findViewById(R.id.video_folder_button);
        mVideoFrame = (FrameLayout) view.findViewById(R.id.alarms_player_layout);


        mPaintToolButton.setOnClickListener(paintToolButtonClick);
        mLiveButton.setOnClickListener(liveButtonClick);
        mPlayButton.setOnClickListener(playButtonClick);
        mReviewButton.setOnClickListener(reviewButtonClick);
        mStopButton.setOnClickListener(stopButtonClick);
        // The crop button runs the same export handler as the export button.
        mCropButton.setOnClickListener(exportButtonClick);
        mExportButton.setOnClickListener(exportButtonClick);
        mSetStartButton.setOnClickListener(setStartButtonClick);
        mSetEndButton.setOnClickListener(setEndButtonClick);
        mScreenshotButton.setOnClickListener(screenShotButtonClick);
        mVideoFolderButton.setOnClickListener(openVideoFolderButtonClick);


        mBufferingLayout = (FrameLayout) view.findViewById(R.id.buffering_layout);

        mVideoView = (SurfaceView) view.findViewById(R.id.surface_video);


        // naRegister is called before the surface callback is added, so the native side is
        // registered before surfaceCreated can pass it a surface.
        initialiseFFmpeg();
        mVideoView.getHolder().addCallback(this);


        mMarkerText = (TextView) view.findViewById(R.id.marker_text);
        mMarkerText.setVisibility(View.INVISIBLE);

        mChart = (LineChart) view.findViewById(R.id.chart_view);
        initialiseChart();

        ink = (InkView) view.findViewById(R.id.ink);
        ink.setVisibility(View.INVISIBLE);


        // The live view is entered half a second after the views are built rather than
        // immediately.
        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // skipped once the user has left the screen
                if (!mIsDestroyed) {
                    mIsLive = true;
                    setLiveView();
                }
            }
        }.start();
    }

    /**
     * Switches to the live stream: the player is replayed and stopped, then 500 ms later initVideo
     * runs with mIsLive already true, so it opens mLiveUri.
     */
    public void setLiveView()
    {
        mChart.zoom(0,0,0,0);

        naReplay();
        // InkView is cleared only once it has been laid out with a non-zero size.
        if (ink != null && ink.getWidth() > 0 && ink.getHeight() > 0) {
            ink.clear();
        }
        stopPlaying();

        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (!mIsDestroyed) {
                    initVideo();
                    startPlaying();
                }
            }
        }.start();

        mLiveButton.setSelected(true);

        // Set after the timer starts but before it can fire, since the timer fires later on the
        // main thread, so initVideo sees live mode.
        mIsLive = true;

        // In live mode only the crop and live controls stay active; the timeline is hidden and
        // full screen is offered.
        mCropButton.setEnabled(true);
        mExportButton.setEnabled(false);
        mPlayButton.setEnabled(false);
        mStopButton.setEnabled(false);
        mPaintToolButton.setEnabled(false);
        mSetEndButton.setEnabled(false);
        mSetStartButton.setEnabled(false);
        mTimeLine.setVisibility(View.INVISIBLE);
        mFullScreenButton.setVisibility(View.VISIBLE);

    }

    /**
     * Stops playback and enables the recording controls; reinitialising the player is left to the
     * caller, as onCameraRecordingsLoadedSuccessfully does after its delay.
     */
    private void setRecordingView() {

        stopPlaying();

        mLiveButton.setSelected(false);
        mIsLive = false;

        mCropButton.setEnabled(true);
        mExportButton.setEnabled(true);
        mPlayButton.setEnabled(true);
        mStopButton.setEnabled(true);
        mPaintToolButton.setEnabled(true);
        mSetEndButton.setEnabled(true);
        mSetStartButton.setEnabled(true);
        mTimeLine.setVisibility(View.VISIBLE);

        // Full screen is offered only in live mode.
        mFullScreenButton.setVisibility(View.INVISIBLE);
    }


    private View.OnClickListener openImageFolderButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the platform's internal image media collection through a content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
            startActivity(intent);

        }
    };
    private View.OnClickListener openVideoFolderButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }



            // The player time is truncated to whole seconds and kept for onResume, which seeks
            // back to it after the gallery closes.
            desiredPosition = (int) naGetTime();
            stopPlaying();
            isVideoFolder = true;
            openGallery();

        }
    };


    public void openFolder(String path) {


        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + path), "application/*");
        startActivity(intent);
    }

    public void openGallery() {
        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_VIEW);

        i.setType("image/*");
        // FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private View.OnClickListener screenShotButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


                // Screenshots are refused in live mode and allowed in recording mode only when
                // pauseState() returns 1; any other value shows the stop-first message.
                if (mIsLive) {
                    Toast.makeText(getActivity(), "Screenshot is available only in Recording View mode.", Toast.LENGTH_SHORT).show();
                } else {
                    int state = pauseState();
                    if (state == 1) {
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                + "/APLive/screenshots";

                        File directory = new File(path);
                        // The directory is created before the copy because saveScreenshot writes
                        // into it without checking.
                        if (!directory.exists()) {
                            boolean res = directory.mkdirs();
                            if (!res) {
                                Log.d(TAG, "Failed to create directory: " + path);
                            }
                        }
                        Log.d(TAG, "Screenshot clicked");

                        takePhoto();

                        Log.d(TAG, "Native Seek: " + lastSeekPosition);

                    } else {
                        Toast.makeText(getActivity(), "Please stop the video before taking a scrrenshot.", Toast.LENGTH_SHORT).show();
                    }
                }


        }
    };


    /**
     * Copies the SurfaceView's pixels with PixelCopy, which needs API 24 or higher; the completion
     * listener runs on the new HandlerThread, so saveScreenshot and its file write stay off the
     * main thread.
     */
    private void takePhoto() {
        // Create a bitmap for the screenshot
        final Bitmap bitmap = Bitmap.createBitmap(mVideoView.getWidth(),
                mVideoView.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Create a handler thread to offload the processing of the image.
        final HandlerThread handlerThread = new HandlerThread("PixelCopier");
        handlerThread.start();
        // Make the request to copy.
        PixelCopy.request(mVideoView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                if (copyResult == PixelCopy.SUCCESS) {

                    Log.d(TAG, "Success in taking screenshot");
                    // saveScreenshot writes into the screenshots folder that the click handler
                    // created before calling takePhoto.
                    saveScreenshot(bitmap);
                } else {
                    Log.d(TAG, "Failed to copyPixels: " + copyResult);
                }
                // The handler thread is stopped on success and on failure, so each screenshot
                // leaves no thread running.
                handlerThread.quitSafely();
            }
        }, new Handler(handlerThread.getLooper()));
    }

    /**
     * Reads the system resources' display metrics, which describe the whole display rather than
     * this window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Copies the drawing cache so the returned bitmap stays valid after the cache is disabled.
     */
    public static Bitmap takescreenshot(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Runs on the PixelCopy handler thread; the toast is therefore posted to the UI thread, and
     * any failure, including a missing screenshots folder, is caught as a Throwable and only
     * printed.
     */
    private void saveScreenshot(Bitmap b) {
        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/APLive/screenshots/";
            int[] location = new int[2];
            mVideoView.getLocationInWindow(location);
            // The user's ink drawing is composited over the video frame, so the saved image shows
            // both.
            Bitmap bitmap = overlay(b, ink.getBitmap());
            // Files are named by the current epoch milliseconds, so two screenshots in the same
            // millisecond would share a name.
            String filePath = path + System.currentTimeMillis() + ".jpg";
            File imageFile = new File(filePath);
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // JPEG at quality 100; the stream is closed in the finally block even when
                // compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Screenshot successfully taken.", Toast.LENGTH_SHORT).show();
                }
            });

            // Rescans every file in the APLive folders, not just the new image, so the gallery
            // picks it up.
            scanForFootage();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws bmp2 centred on a copy of bmp1 with bmp1's size and config; for a 1280 by 720 frame
     * and a 1000 by 600 drawing the offset is 140 by 60, and a larger bmp2 gets negative offsets
     * and is clipped.
     */
    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        if (bmp2 != null) {
            Log.d(TAG, "Bitmap 1: " + bmp1.getWidth() + " " + bmp1.getHeight());
            Log.d(TAG, "Bitmap 2: " + bmp2.getWidth() + " " + bmp2.getHeight());
        }


        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);

        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, (bmp1.getWidth() - bmp2.getWidth()) / 2,
                (bmp1.getHeight() - bmp2.getHeight()) / 2, null);

        return bmOverlay;
    }

    private View.OnClickListener skipButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Moves the player back five seconds from the last polled time and recentres the
            // chart; nothing happens in live mode or when naIsPlaying() is not 1.
            if (!mIsLive && naIsPlaying() == 1) {
                playerTime = playerTime - 5.0;
                Log.d("PlaybackDebug", "Current Time: " + playerTime);
                naSeek(playerTime);
                long currentTime = (long) ((videoStartTime + playerTime) / 1000.0);
                mCurrentX = currentTime - mPresenter.mTimestampReference;
                mChart.centerViewTo(mCurrentX, 0, YAxis.AxisDependency.LEFT);

            }


        }
    };

    private View.OnClickListener paintToolButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mIsLive) {
                Toast.makeText(getActivity(), "Paint Tool is only available in Recording View", Toast.LENGTH_LONG).show();
            } else {
                // Playback is paused before the dialog opens so the user draws on a still frame.
                if (naIsPlaying() == 1) {
                    naPause();
                }

                FragmentManager fragmentManager = getFragmentManager();
                PaintToolDialogFragment paintToolDialogFragment = PaintToolDialogFragment.newInstance(mCameraIp);
                // Request code 300 and the target fragment let the dialog reach onOkPressed(int,
                // int, int) on this fragment.
                paintToolDialogFragment.setTargetFragment(VideoEditorFragment.this, 300);
                paintToolDialogFragment.show(fragmentManager, "paint_tool_dialog_fragment");
            }
        }
    };
    private View.OnClickListener liveButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "liveButtonClick() clicked!!!");
            Log.d(TAG, "liveButtonClick() mCurrentPosition: " + mCurrentPosition);

            // Tapping the live button while already live does nothing.
            if (!mIsLive) {
                if (ink != null) {
                    ink.setVisibility(View.INVISIBLE);
                }
                // Playback is stopped here only for a connected camera; setLiveView then stops
                // again as part of its own sequence.
                if (mIsCameraConnected) {

                    if (naIsPlaying() == 1) {
                        Log.d(TAG, "liveButtonClick() playback paused!!!");

                        Log.d(TAG, "Pausing in live button click");
                        stopPlaying();
                    }
                }
               setLiveView();
                // Resets the camera time that onCameraRecordingsLoadedSuccessfully reads when
                // entering recording mode.
                Data.setCamTime(0);
            }




        }
    };
    private View.OnClickListener reviewButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Search for recording
            if (mIsLive) {
                mPresenter.loadRecordings();
            }
        }
    };
    private View.OnClickListener playButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mIsLive) {
                if (ink != null) {
                    ink.clear();
                    ink.setVisibility(View.INVISIBLE);
                }


                // Replays and seeks to playerTime, which the time poller refreshes every 500 ms,
                // so playback can resume up to half a second from where it stopped.
                if (naIsPlaying() == 1) {
                    naReplay();
                    naSeek(playerTime);

                }


            }
        }
    };
    private View.OnClickListener stopButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mIsLive) {
                if (naIsPlaying() == 1) {
                    // The drawing layer is shown on the paused frame so the user can annotate it.
                    naPause();
                }

                if (ink != null) {
                    ink.setVisibility(View.VISIBLE);
                }

            } else {
                Toast.makeText(getContext(), "This function is only available in recorded mode.", Toast.LENGTH_SHORT).show();
            }

        }
    };
    private View.OnClickListener cropButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The crop toggle works only after a recording has been loaded; turning it off removes
            // the ExportData line and zeroes the selected range.
            if (mIsCameraConnected) {
                if (!mCropEnabled) {
                    mCropEnabled = true;
                    mCropLayout.setVisibility(View.VISIBLE);
                } else {
                    mCropEnabled = false;
                    mCropLayout.setVisibility(View.GONE);
                    mChart.getData().removeDataSet(
                            mChart.getData().getDataSetByLabel("ExportData", true));
                    mChart.getData().notifyDataChanged();
                    mChart.notifyDataSetChanged();
                    mChart.invalidate();
                    mCropStart = 0;
                    mCropEnd = 0;
                }
            }
        }
    };

    private View.OnClickListener setStartButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The current playhead becomes the start; the presenter derives the matching end from
            // it, and the previous ExportData line is removed before the presenter is asked to add
            // a new one.
            float cropStart = (float) mCurrentX;
            float cropEnd = mPresenter.getExportOffset(true, mCurrentX);

            mChart.getData().removeDataSet(
                    mChart.getData().getDataSetByLabel("ExportData", true));
            mPresenter.addExportLine(cropStart, cropEnd);
            mCropStart = (long) cropStart;
            mCropEnd = (long) cropEnd;
            String message = "Selected " + mPresenter.getFormattedValue(mCropStart) + " - " +
                    mPresenter.getFormattedValue(mCropEnd);
            mListener.displayToast(message);


        }
    };

    private View.OnClickListener setEndButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Mirror of the start handler: the playhead becomes the end and the presenter derives
            // the start.
            float cropStart = mPresenter.getExportOffset(false, mCurrentX);
            float cropEnd = (float) mCurrentX;

            mChart.getData().removeDataSet(
                    mChart.getData().getDataSetByLabel("ExportData", true));
            mPresenter.addExportLine(cropStart, cropEnd);
            mCropStart = (long) cropStart;
            mCropEnd = (long) cropEnd;
            String message = "Selected " + mPresenter.getFormattedValue(mCropStart) + " - " +
                    mPresenter.getFormattedValue(mCropEnd);
            mListener.displayToast(message);

        }
    };
    private View.OnClickListener exportButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!mIsLive) {
                if (naIsPlaying() == 1) {
                    naPause();
                }

                // Playback is paused before the timestamp is read so the export window is taken at
                // a fixed frame.
                mPresenter.getCameraTimeStamp();

                isFinalised = true;
                Log.d(TAG, "exportButtonClick() playback paused!!!");

                // The player time in seconds becomes milliseconds, is added to videoStartTime,
                // converted to whole seconds and made relative to the reference; for
                // videoStartTime 1000000, a player time of 12.5 and a reference of 1000, mCurrentX
                // is 12.
                final int position = (int) (naGetTime() * 1000);
                long currentTime = (videoStartTime + position);
                long currentTimeStamp = (currentTime / 1000L);
                mCurrentX = currentTimeStamp - mPresenter.mTimestampReference;
                long newCurrentX = (mCurrentX + mPresenter.mTimestampReference);

                // Adding and subtracting the reference cancel out, so the export covers mCurrentX
                // minus 20 to mCurrentX plus 1; with mCurrentX 12 that is -8 to 13, the 21 seconds
                // ending just after the playhead.
                mCropStart = newCurrentX - 20 - mPresenter.mTimestampReference;
                mCropEnd = newCurrentX + 1 - mPresenter.mTimestampReference;

                Log.d(TAG, "Export time: " + mPresenter.getFormattedValue(mCropStart) + " " + mPresenter.getFormattedValue(mCropEnd));
                mListener.displayProgressDialog(true,
                        getString(R.string.video_editor_exporting_video),
                        String.format(getString(R.string.video_editor_exporting_video_between_times),
                                mPresenter.getFormattedValue(mCropStart), mPresenter.getFormattedValue(mCropEnd)));



                mPresenter.exportRecording(mCropStart, mCropEnd);
            }
        }
    };

    @Override
    public void onOkPressed(int penWidth, int penColour, int penOpacity) {
        Log.d(TAG, "PaintToolDialogFragment returned pen width: " + penWidth + ", pen colour: " + penColour + ", pen opacity: " + penOpacity);
        if (null != ink) {
            ink.setColor(penColour);
            // The same doubled value is used for the minimum and maximum stroke width, so strokes
            // keep a constant width: a pen width of 3 draws 6-wide lines.
            ink.setMinStrokeWidth(penWidth * 2);
            ink.setMaxStrokeWidth(penWidth * 2);
            ink.setVisibility(View.VISIBLE);


            // The pen colour and width are saved under the keys penColor and penWidth.
            Utils.saveIntToSharedPreferences("penColor", penColour);
            Utils.saveIntToSharedPreferences("penWidth", penWidth);

        }
    }


    @Override
    public void onOkPressed(ArrayList<Camera> selectedCameras, long startTime, long endTime) {


        mListener.displayProgressDialog(true,
                getString(R.string.video_editor_exporting_video),
                String.format(getString(R.string.video_editor_exporting_video_between_times),
                        mPresenter.getFormattedValue(startTime), mPresenter.getFormattedValue(endTime)));
        // Only the start and end times are passed on to the presenter export.
        mPresenter.exportRecording(startTime, endTime);
    }

    @Override
    public void onSetDate1(int year, int month, int day) {
        // Pads day and month to two digits, so 7 becomes 07 while 12 stays 12.
        String dayS = String.valueOf(day);
        if (dayS.length() == 1) {
            dayS = "0" + dayS;
        }

        String monthS = String.valueOf(month);
        if (monthS.length() == 1) {
            monthS = "0" + monthS;
        }


    }

    @Override
    public void onSetDate2(int year, int month, int day) {
        String dayS = String.valueOf(day);
        if (dayS.length() == 1) {
            dayS = "0" + dayS;
        }

        String monthS = String.valueOf(month);
        if (monthS.length() == 1) {
            monthS = "0" + monthS;
        }


    }


    /**
     * Each is backed by the libraries loaded in the static block; a call made before loading or
     * with a missing symbol throws UnsatisfiedLinkError.
     */
    private native static int naRegister();
    private native static int naInit(String uri);
    private native static void naSetSurface(Surface surf);
    private native static void naStop();
    private native static int naSetup(int width, int height);
    private native static void naPlay();
    private native static void naPause();
    private native static int naConversion(String uriN, String outUri);
    private native static void naSeek(double val);

    /**
     * The handlers treat a return value of 1 as playing and, in
     * onCameraRecordingsLoadedSuccessfully, 0 as not playing.
     */
    private native static int naIsPlaying();

    /**
     * Its result is treated as seconds throughout this class and multiplied by 1000 where
     * milliseconds are needed.
     */
    private native static double naGetTime();

    private static native int pauseState();

    private native static void naReplay();

    private static native int[] naGetVideoRes();

    /**
     * getSeek treats a result of 0 as the end of a seek.
     */
    private static native int getSeekPosition();

    private void initialiseFFmpeg() {


        try {

            // Only Exception is caught; a missing native method raises UnsatisfiedLinkError, which
            // is an Error and passes through.
            naRegister();
        } catch (Exception e) {
            Log.d(TAG, "GStreamer Failed to init Gstreamer with exception: " + e.getMessage());
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "GStreamer Surface changed to format " + format + " width "
                + width + " height " + height);

        // The layout is resized to whatever size the surface reports, which can replace the 1280
        // by 720 set in initVideo.
        updateSurfaceView(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "GStreamer Surface created: " + holder.getSurface());

        // Every newly created surface is handed to the native player, so playback follows the
        // surface after it is recreated.
        naSetSurface(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Destruction only logs; the native player is not told the surface is gone.
        Log.d(TAG, "GStreamer Surface destroyed");

    }

    public void initialiseChart() {
        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);

        mChart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorWhiteSemiTransparent));
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
        // Only horizontal zoom is allowed, so pinch and drag move along the time axis alone.
        mChart.setScaleYEnabled(false);

        // Registers this fragment's gesture callbacks, which turn chart drags into seeks.
        mChart.setOnChartGestureListener(this);

        // disable drag deceleration
        mChart.setDragDecelerationEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawLabels(true);

        YAxis axisLeft = mChart.getAxisLeft();
        axisLeft.setDrawLabels(false);
        axisLeft.setDrawGridLines(false);

        YAxis yAxis = mChart.getAxisRight();
        yAxis.setDrawLabels(false);
        yAxis.setDrawGridLines(false);

        yAxis = mChart.getAxisLeft();
        yAxis.setDrawGridLines(false);

        yAxis = mChart.getAxisRight();
        yAxis.setDrawGridLines(false);

        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(3f);

        xAxis.setGranularityEnabled(true);
        // The later setGranularity(1f) overrides 10f, so axis labels can be as close as one unit
        // apart.
        xAxis.setGranularity(10f);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(20f);
        xAxis.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));

        axisLeft = mChart.getAxisLeft();
        // A fixed Y range of -600 to 600 keeps the vertical scale steady as data sets are added or
        // removed.
        axisLeft.setAxisMinimum(-600);
        axisLeft.setAxisMaximum(600);
        axisLeft.setDrawAxisLine(false);

        mChart.invalidate(); // refresh

    }

    /**
     * Refreshes the time label and, unless scrolling, recentres the chart on mCurrentX; the time
     * poller calls it from a background thread, so the non-scrolling branch posts the UI work.
     */
    private void updateProgress() {
        Log.d(TAG, "Update progress");
        if (!mIsDestroyed) {
            Log.d(TAG, "Not Destroyed");
            if (!mIsScrolling) {
                Log.d(TAG, "Not scrolling");
                // getActivity() must still return the activity here; the mIsDestroyed check guards
                // against running after onDestroy.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!mIsDestroyed) {

                            mMarkerText.setText(String.format(getString(R.string.video_editor_playing_time),
                                    mPresenter.getFormattedValue(mCurrentX)));

                            mChart.centerViewTo(mCurrentX, 0, YAxis.AxisDependency.LEFT);
                        }
                    }
                });
            } else {

                // During a gesture only the label changes, so the chart stays where the user's
                // finger put it; this branch is reached from onChartScale, which runs on the UI
                // thread.
                Log.d(TAG, "Scrolling");
                mMarkerText.setText(String.format(getString(R.string.video_editor_playing_time),
                        mPresenter.getFormattedValue(mCurrentX)));
            }
        }
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {


        // Playback polling is stopped so it cannot overwrite mCurrentX while the user drags;
        // getTime starts a new poller when the gesture ends.
        mIsScrolling = true;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        Log.d(TAG, "onChartGestureStart() is scrolling!!!");
        mPreviousX = mCurrentX;
        Log.d(TAG, "onChartGestureStart() set mCurrentX: " + mCurrentX);
        Log.d(TAG, "onChartGestureStart() set mPreviousX: " + mPreviousX);


    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        isScrolled = true;
        Log.d("onChartGestureEnd", mCurrentX + " " + mStartTime + " " + mEndTime + " " + videoStartTime);

        // A drop strictly inside the loaded recording seeks within it when a camera is connected;
        // a drop outside it, or any drop without a connection, looks for the recording under the
        // new position.
        if (mCurrentX > mStartTime && mCurrentX < mEndTime) {
            Log.d("onChartGestureEnd", "1");

            if (!mIsCameraConnected) {
                Log.d("onChartGestureEnd", "2");
                loadRecordingAfterDrag();

            } else {
                Log.d("onChartGestureEnd", "3");
                // Chart seconds become epoch milliseconds and are offset from the recording start;
                // for mCurrentX 30, a reference of 1000 and a recording start of 1000000 ms, the
                // target is (1030000 - 1000000) / 1000 = 30 seconds.
                long timeStamp = (mCurrentX + mPresenter.mTimestampReference) * 1000L;
                Log.d(TAG, "GStreamer message: " + timeStamp + " " + mCurrentX + " " + mPresenter.mTimestampReference);
                // The millisecond difference is cast to int before dividing, so it must stay below
                // about 24.8 days to keep its value.
                desiredPosition = (int) (timeStamp - recordingDateTimeStamp);
                desiredPosition = desiredPosition / 1000;
                Log.d(TAG, "Current: " + timeStamp + " " + recordingDateTimeStamp + " " + desiredPosition);

                Log.d(TAG, "Desired Position: " + desiredPosition);
                Log.d(TAG, "NA IsPlaying: " + naIsPlaying());
                // If the player is paused it is replayed first and the seek waits 500 ms;
                // otherwise it seeks at once.
                if (pauseState() == 1) {
                    naReplay();
                    new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            naSeek(desiredPosition);
                            // getSeek clears mIsScrolling when the seek finishes and getTime
                            // restarts the playback poller stopped in onChartGestureStart.
                            getSeek();
                            getTime();
                        }
                    }.start();

                } else {

                    naSeek(desiredPosition);
                    getSeek();
                    getTime();
                }


            }
            Log.d(TAG, "onChartGestureEnd() mCurrentPosition after scroll: " + mCurrentPosition);
        } else {
            Log.d("onChartGestureEnd", "4");
            Log.d(TAG, "onChartGestureEnd() desired position before loading recording: " + mCurrentPosition);
            loadRecordingAfterDrag();
        }
    }

    /**
     * When no other recording is opened, what onChartGestureStart stopped is restarted here, as
     * after a seek; opening one restarts it through onRecordingLoaded.
     */
    private void loadRecordingAfterDrag() {
        String draggedUri = mRecordingUri;
        loadRecording();
        if (draggedUri.equalsIgnoreCase(mRecordingUri)) {
            getSeek();
            getTime();
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.d(TAG, "onChartLongPressed() me: " + me.getAction());
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.d(TAG, "onChartDoubleTapped() me: " + me.getAction());
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.d(TAG, "onChartSingleTapped() me: " + me.getAction());
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.d(TAG, "onChartFling() velocityX: " + velocityX + ", velocityY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.d(TAG, "Scale X: " + scaleX);

        // The playhead is the centre of the visible range: with a lowest visible x of 100 and a
        // range of 60, mCurrentX becomes 130.
        mCurrentX = (long) (mChart.getLowestVisibleX() + (mChart.getVisibleXRange() / 2));

        Log.d(TAG, "onChartScale() mCurrentX: " + mCurrentX);

        updateProgress();


    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        float lowestVisibleX = mChart.getLowestVisibleX();
        float range = mChart.getVisibleXRange();
        // Keeps mCurrentX at the centre of the visible window while dragging; the seek itself
        // waits for onChartGestureEnd.
        float currentX = lowestVisibleX + (range / 2);

        mCurrentX = (long) currentX;
        Log.d(TAG, "onChartGestureEnd  onChartTranslate() mCurrentX: " + lowestVisibleX + " " + range + " " + mCurrentX + " " + currentX);

    }

    @Override
    public void setRecordingUri(String uri) {
        mRecordingUri = uri;
    }

    @Override
    public void setLiveUri(String uri) {
        mLiveUri = uri;
    }

    @Override
    public void setupChart(LineData lineData, long currentX, long timestampReference) {


        // The formatter receives the reference so axis labels show times derived from the relative
        // x values.
        mChart.getXAxis().setValueFormatter(new TimeAxisValueFormatter(timestampReference));

        mChart.setData(lineData);


        // Caps the visible window at 80000 x units, which with x in seconds is a little over 22
        // hours.
        mChart.setVisibleXRangeMaximum(80000);


        mChart.notifyDataSetChanged();
        mChart.invalidate();

        Log.d(TAG, "setupChart() mCurrentX: " + mCurrentX);

        updateProgress();

        // Once the data is in, the recording under the current playhead is requested.
        loadRecording();
    }

    private void loadRecording() {


        // Finds the data set covering mCurrentX and asks the presenter to load it, with its x
        // range as the recording's start and end; no data set and the FakeData label are both
        // ignored.
        ILineDataSet currentRecording = getCurrentRecording(mChart, mCurrentX);
        if (currentRecording != null) {


            String recordingId = currentRecording.getLabel();
            if (!recordingId.equalsIgnoreCase("FakeData")) {
                long startTime = (long) currentRecording.getXMin();
                long endTime = (long) currentRecording.getXMax();
                mPresenter.loadRecording(mCurrentX, recordingId, startTime, endTime);

                Log.d(TAG, "loadRecording() recordingId: " + recordingId);
                Log.d(TAG, "loadRecording() startTime: " + startTime);
                Log.d(TAG, "loadRecording() endTime: " + endTime);
                Log.d(TAG, "loadRecording() mCurrentX: " + mCurrentX);
                Log.d(TAG, "loadRecording() mCurrentPosition: " + mCurrentPosition);
            } else {
                Log.d(TAG, "loadRecording() FakeData selected so do nothing!!!");

            }
        } else {
            Log.d(TAG, "loadRecording() currentRecording is null!!!");
        }
    }

    /**
     * Returns the first data set whose x range contains the position, bounds included, so where
     * sets overlap the earlier one wins; for sets spanning 0 to 100 and 100 to 200, position 100
     * picks the first.
     */
    private ILineDataSet getCurrentRecording(LineChart chart, long currentXPosition) {
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            for (int i = 0; i < mChart.getData().getDataSetCount(); i++) {
                long startTime = (long) (chart.getLineData().getDataSets().get(i).getXMin());
                long endTime = (long) (chart.getLineData().getDataSets().get(i).getXMax());
                if (currentXPosition >= startTime && currentXPosition <= endTime) {
                    Log.d(TAG, "Chart: " + chart.getLineData().getDataSets().get(i));
                    return chart.getLineData().getDataSets().get(i);
                }
            }
        }
        return null;
    }

    @Override
    public void setExportLine(LineDataSet exportLine) {
        if (!mIsDestroyed) {
            // The chart is redrawn after adding the set; callbacks arriving after onDestroy are
            // dropped.
            mChart.getData().addDataSet(exportLine);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }
    }


    @Override
    public void onRecordingLoaded(String recordingUri, long startTime, long endTime, long startTimeStamp) {
        Log.d("RecordingDebug", "Rec: " + recordingUri + " " + mRecordingUri);
        Log.d("RecordingDebug", "Start Time: " + startTime + " End Time" + endTime);


        // The bounds are stored on both paths, so a repeat load of the same URI still updates
        // them.
        this.mStartTime = startTime;
        this.mEndTime = endTime;

        // A different URI replaces the player source and restarts it; the same URI seeks within
        // the current file.
        if (!mRecordingUri.equalsIgnoreCase(recordingUri)) {

            if (!mIsDestroyed) {

                recordingDateTimeStamp = startTimeStamp;
                videoStartTime = startTimeStamp;
                mIsCameraConnected = true;
                mStartTime = startTime;
                mEndTime = endTime;
                Log.d(TAG, "onRecordingLoaded() startTime: " + startTime);
                Log.d(TAG, "onRecordingLoaded() endTime: " + endTime);
                Log.d(TAG, "onRecordingLoaded() mCurrentX: " + mCurrentX);

                Date date = new Date(startTimeStamp);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                String dateText = sdf.format(date);


                Log.d("PlaybackDebug", "Start Timestamp: " + startTimeStamp);
                long currentTime = mCurrentX + mPresenter.mTimestampReference;
                Log.d("PlaybackDebug", "Current Time: " + currentTime);
                // Chart seconds plus the reference give epoch seconds, and the recording start in
                // milliseconds is converted to seconds; for mCurrentX 30, a reference of 1000 and
                // a start of 1000000 ms, desiredPosition is 30.
                desiredPosition = (int) (currentTime - (startTimeStamp / 1000L));


                Log.d(TAG, "onRecordingLoaded() mCurrentPosition: " + mCurrentPosition);

                mRecordingUri = recordingUri;
                // The player is restarted only in recording mode and only for a non-empty URI; the
                // 500 ms delay gives the stopped player time before initVideo.
                if (!mIsLive && mRecordingUri != null && !mRecordingUri.equalsIgnoreCase("")) {

                    if (naIsPlaying() == 1) {
                        stopPlaying();
                    }

                    new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long l) {

                        }

                        @Override
                        public void onFinish() {
                            initVideo();
                            startPlaying();
                            naSeek(desiredPosition);
                            // getSeek clears mIsScrolling once the native seek position reaches 0.
                            getSeek();
                        }
                    }.start();
                }
            }
        } else {
            // Same conversion as in onChartGestureEnd: epoch milliseconds minus the recording
            // start, then whole seconds.
            long timeStamp = (mCurrentX + mPresenter.mTimestampReference) * 1000L;
            Log.d(TAG, "Else GStreamer message: " + timeStamp + " " + mCurrentX + " " + mPresenter.mTimestampReference);
            desiredPosition = (int) (timeStamp - recordingDateTimeStamp);
            desiredPosition = desiredPosition / 1000;
            Log.d(TAG, "Else Time to seek: " + desiredPosition);
            // A paused player is replayed and seeked 500 ms later; a playing one is seeked
            // immediately.
            if (pauseState() == 1) {
                naReplay();
                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        naSeek(desiredPosition);
                    }
                }.start();
            } else {

                Log.d(TAG, "Else Seeking now1: " + desiredPosition);
                naSeek(desiredPosition);


            }


        }


    }

    @Override
    public void onCameraRecordingsLoadedSuccessfully() {

        if (fiveseconds) {


            String skipRecordingUri = mPresenter.getSkipRecordingUri();
            if (skipRecordingUri != null) {
                Log.d("PlaybackDebug", "Rec URI: " + skipRecordingUri);
                setRecordingUri(skipRecordingUri);


            }
        } else {


            // Runs only when entering from live mode: switches the controls to recording view and,
            // half a second later, builds the first recording from the camera time.
            if (mIsLive) {

                setRecordingView();
                stopPlaying();

                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        // Requires at least one recording; the first entry supplies the start time
                        // used below.
                        if (mPresenter != null && mPresenter.mRecordings.getRecording().size() > 0) {
                            String skipRecordingUri = mPresenter.getSkipRecordingUri();
                            if (skipRecordingUri != null) {
                                Log.d("PlaybackDebug", "Rec URI: " + skipRecordingUri);

                                setRecordingUri(skipRecordingUri);

                                mIsCameraConnected = true;

                                try {
                                    // Zooms the chart horizontally by a factor of 1470 about point
                                    // 0, 0.
                                    mChart.zoom(1470, 0, 0, 0);


                                    long currentTime = Data.getCamTime();


                                    Log.d(TAG, "Current Time1: " + currentTime);
                                    Log.d(TAG, "Time stamp ref: " + mPresenter.mTimestampReference);

                                    // The camera time is in epoch milliseconds; whole seconds
                                    // minus the reference place the playhead on the chart.
                                    mCurrentX = (currentTime / 1000L) - mPresenter.mTimestampReference;


                                    mChart.centerViewTo(mCurrentX, 0, YAxis.AxisDependency.LEFT);

                                    mMarkerText.setText(String.format(getString(R.string.video_editor_playing_time),
                                            mPresenter.getFormattedValue(mCurrentX)));


                                    DateTime startTime = new DateTime(mPresenter.mRecordings.getRecording().get(0).getStarttimelocal());
                                    long startTimeMillis = startTime.getMillis();


                                    // Milliseconds from the first recording's start to the camera
                                    // time, later reduced to seconds as the seek position; a
                                    // camera time 45500 ms after the start gives mCurrentPosition
                                    // 45.
                                    long diff = currentTime - startTimeMillis;
                                    // videoStartTime must be set before playback starts, because
                                    // the time poller adds the player time to it to derive
                                    // mCurrentX.
                                    videoStartTime = startTime.getMillis();

                                    Log.d(TAG, "Current Time1: Difference: " + diff);
                                    Log.d(TAG, "OnChartGestureEnd End Time: " + mPresenter.mRecordings.getRecording().get(0).getStoptimelocal());
                                    mCurrentPosition = (int) diff;
                                    mCurrentPosition = mCurrentPosition / 1000;


                                    // The player is started only when naIsPlaying() reports 0, so
                                    // an already running player is not restarted.
                                    if (naIsPlaying() == 0) {
                                        initVideo();
                                        startPlaying();

                                        naSeek(mCurrentPosition);


                                    }

                                    // After a further second, the bounds of the data set under the
                                    // new playhead and the recording start are stored for later
                                    // drag seeks.
                                    new CountDownTimer(1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {


                                        }

                                        @Override
                                        public void onFinish() {
                                            ILineDataSet currentRecording = getCurrentRecording(mChart, mCurrentX);
                                            if (currentRecording != null) {
                                                String recordingId = currentRecording.getLabel();

                                                mStartTime = (long) (currentRecording.getXMin());
                                                mEndTime = (long) (currentRecording.getXMax());

                                                // Scaled by 1000 so it can be subtracted from the
                                                // millisecond timestamp in onChartGestureEnd and
                                                // onRecordingLoaded.
                                                recordingDateTimeStamp = (mPresenter.stringToTime(mPresenter.mRecordings.getRecording().get(0).getStarttimelocal())) * 1000L;

                                                Log.d(TAG, "Load Start Time: " + mStartTime);
                                                Log.d(TAG, "Load End Time: " + mEndTime);
                                            }
                                        }
                                    }.start();


                                } catch (Exception e) {
                                    // Any exception in this setup is logged and leaves the
                                    // fragment in recording view without playback.
                                    Log.d(TAG, "Exception in recordings: " + e.toString());
                                }

                            }
                        }


                    }
                }.start();
            }
        }
    }


    private void getTime() {


        // A fresh single-thread executor is created on each call and the field is replaced, so
        // callers stop the previous one first through stopPlaying or a gesture start.
        scheduledExecutorService = Executors.newScheduledThreadPool(1);

        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Runs on the executor thread every 500 ms. playerTime can therefore lag the
                // player by up to half a second when the play and skip handlers seek to it.
                playerTime = naGetTime();
                Log.d(TAG, "My Current Time: " + playerTime);
                // Player seconds become milliseconds; with videoStartTime 1000000, a player time
                // of 12.5 and a reference of 1000, mCurrentX becomes 12.
                final int position = (int) (playerTime * 1000);
                // While the user is dragging, the player time is still read but mCurrentX and the
                // chart are left to the gesture.
                if (!mIsScrolling) {


                    long currentTime = (videoStartTime + position);
                    long currentTimeStamp = (currentTime / 1000L);
                    mCurrentX = currentTimeStamp - mPresenter.mTimestampReference;
                    updateProgress();
                }
            }
        }, 1, 500, TimeUnit.MILLISECONDS);
    }

    private void getSeek() {


        // Polls the native seek every 500 ms. A result of 0 ends scrolling and shuts this executor
        // down from inside its own task.
        // Each task shuts down its own executor, not a newer one in the field.
        final ScheduledExecutorService seekService = Executors.newScheduledThreadPool(1);
        scheduledExecutorSeekService = seekService;

        scheduledExecutorSeekService.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Called on the executor thread; mIsScrolling is written from here and read on
                // other threads without synchronisation.
                int seekPosition = getSeekPosition();

                if (seekPosition == 0) {
                    mIsScrolling = false;
                    seekService.shutdown();
                }
            }
        }, 1, 500, TimeUnit.MILLISECONDS);
    }


    @Override
    public void onCameraConnectionError() {
        if (!mIsDestroyed) {
            // Clearing the flag disables the crop toggle and sends later drags through
            // loadRecordingAfterDrag.
            mIsCameraConnected = false;
            // Hides the progress dialog before showing the failure toast.
            mListener.displayProgressDialog(false, null, null);
            mListener.displayToast(getString(R.string.video_editor_cammera_connection_failed));
        }
    }


    @Override
    public void onExportFailed() {
        if (!mIsDestroyed) {
            mListener.displayProgressDialog(false, null, null);
            mListener.displayToast(getString(R.string.video_editor_exporting_video_failed));
        }
    }

    @Override
    public void onExportSuccessful(String tempFile) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void ffMpegLoadedSuccessfully() {
        Log.d(TAG, "ffMpegLoadedSuccessfully() called!!!");
    }

    @Override
    public void showUnsupported() {
        Log.d(TAG, "showUnsupported() called!!!");
    }

    @Override
    public void videoExportedSuccessfully(String format, String tempFile) {
        // Hides the progress dialog, announces the files to the media scanner, then opens the
        // exported file in whatever app handles video/mp4.
        if (!mIsDestroyed) {
            Log.d(TAG, "videoExportedSuccessfully() message: " + format);
            mListener.displayProgressDialog(false, null, null);
            mListener.displayToast(String.format(getString(R.string.video_editor_exporting_video_successful), tempFile));

            scanForFootage();

            Intent vlcIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempFile));
            vlcIntent.setDataAndType(Uri.parse(tempFile), "video/mp4");
            startActivity(vlcIntent);
        }
    }

    @Override
    public void videoExportFinished() {
        Log.d(TAG, "videoExportFinished() called!!!");
    }

    @Override
    public void videoExportFinishedWithError() {
        if (!mIsDestroyed) {
            Log.d(TAG, "videoExportFinishedWithError() error: ");
            mListener.displayProgressDialog(false, null, null);
            mListener.displayToast(getString(R.string.video_editor_exporting_video_failed));
        }
    }

    @Override
    public void startExportingVideo(String inFileName, final String outFileName) {

        // The player is paused before the native conversion, which runs on the calling thread.
        naPause();

        // naConversion returns 0 for success; any other value is reported as an export failure.
        int conversionValue = naConversion(inFileName, outFileName);

        Log.d(TAG, "ConversionValue: " + conversionValue);

        // The input file is deleted whatever the conversion result.
        Utils.deleteFile(inFileName);


        // The success and failure messages are skipped when the fragment is already destroyed.
        if (conversionValue == 0) {
            if (!mIsDestroyed) {
                mListener.displayProgressDialog(false, null, null);
                mListener.displayToast(String.format(getString(R.string.video_editor_exporting_video_successful), outFileName));

                scanForFootage();

                Intent vlcIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(outFileName));
                vlcIntent.setDataAndType(Uri.parse(outFileName), "video/mp4");
                // The output is opened with an ACTION_VIEW intent for video/mp4 right after the
                // media scan is requested.
                startActivity(vlcIntent);
            }

        } else {
            if (!mIsDestroyed) {
                Log.d(TAG, "videoExportFinishedWithError() error: ");
                mListener.displayProgressDialog(false, null, null);
                mListener.displayToast(getString(R.string.video_editor_exporting_video_failed));
            }
        }
    }

    /**
     * Sends a scan request for every file in Pictures/APLive and its screenshots folder so gallery
     * apps list them.
     */
    private void scanForFootage() {

        try {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + "/APLive";

            String screenShotPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + "/APLive/screenshots";


            File videos = new File(path);
            // listFiles returns null for a missing folder; the resulting exception is caught below
            // and logged, and then the screenshots folder is not scanned either.
            File[] videoFiles = videos.listFiles();
            // Subfolders such as screenshots are also listed here and passed to scanMedia as
            // paths.
            for (int k = 0; k < videoFiles.length; k++) {
                String videoFile = videoFiles[k].getPath();

                scanMedia(videoFile);
            }
            File screenShot = new File(screenShotPath);
            File[] screenShotFiles = screenShot.listFiles();

            for (int l = 0; l < screenShotFiles.length; l++) {
                String screenShotfile = screenShotFiles[l].getPath();

                scanMedia(screenShotfile);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception in scan footage: " + e.toString());
        }
    }

    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the system media scanner to index the single file at
        // this URI.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getActivity().sendBroadcast(scanFileIntent);
    }
}
