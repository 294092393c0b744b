/*
 * Drives a video editor screen for one network camera. It looks the camera up in stored JSON,
 * builds RTSP stream URIs that carry its credentials, lists its recordings over
 * digest-authenticated HTTP and turns them into a line chart for the view behind
 * VideoEditorContract. The background tasks chain into one another: listing all recordings leads
 * to fetching details of the first one and drawing the chart, and an export first fetches export
 * properties, then downloads the clip to a file and asks the view to convert it. Chart x values
 * are seconds counted from mTimestampReference, which convertRecordingsToChartData sets.
 * getSkipRecordingUri, loadRecording and exportRecording read mRecordings, so loadRecordings must
 * have completed first.
 */
package com.zentetia.aplive.aplive.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zentetia.aplive.aplive.Data;
import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.cameralist.Camera;
import com.zentetia.aplive.aplive.httpclient.APhttpclient;
import com.zentetia.aplive.aplive.httprequests.XMLParser.XmlPullParserHandler;
import com.zentetia.aplive.aplive.httprequests.XMLParser.models.ExportProperties;
import com.zentetia.aplive.aplive.httprequests.XMLParser.models.Recording;
import com.zentetia.aplive.aplive.httprequests.XMLParser.models.Recordings;
import com.zentetia.aplive.aplive.main.Utils;
import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditorPresenter {

    private static final String TAG = "VideoEditorPresenter";

    private static final String HTTP_URL = "http://";
    private static final String RTSP_URL = "rtsp://";
    private static final String AXIS_MEDIA_ENDPOINT = "/axis-media/media.amp";
    private static final String RESOLUTION = "resolution=640x360";
    private static final String RECORDING_ID_ENDPOINT = "?recordingid=";
    private static final String RECORDING_URI = "RecordingUri";
    /**
     * Keys under which the constructor stores the two stream URIs through Utils.
     */
    private static final String LIVE_URI = "LiveUri";

    private final VideoEditorContract mVideoEditorContract;
    private  SharedPreferences mSharedPreferences;
    private  Context mContext;
    private  String mCameraIp;
    private  String mCameraUsername;
    private  String mCameraPassword;

    /**
     * Null until the first recording list arrives in onGetAllRecordings. getSkipRecordingUri,
     * loadRecording and exportRecording dereference it, and exportRecording also needs at least
     * one entry.
     */
    public Recordings mRecordings;
    /**
     * Epoch seconds that are subtracted from every chart x. It is the start of the last recording
     * in the list minus 60000 seconds, so that recording begins at x = 60000. For example, a start
     * of 1,699,940,000 s gives a reference of 1,699,880,000.
     */
    public long mTimestampReference = 0;
    /**
     * Passed to setupChart, and used as the stop x of any recording whose stop time converts to
     * exactly 0.
     */
    private long mCurrentX = 0;
    /**
     * Base RTSP URI with credentials and no query. Per-recording URIs append ?recordingid=ID and
     * then &resolution=640x360 to it.
     */
    private String mRecordingUri;

    public VideoEditorPresenter(Context context, VideoEditorContract videoEditorContract, SharedPreferences sharedPreferences, String cameraIp) {
        mContext = context;
        mVideoEditorContract = videoEditorContract;
        mSharedPreferences = sharedPreferences;
        // mSharedPreferences and mCameraIp must already be assigned here, because getCamera reads
        // both through getCameras.
        mCameraIp = cameraIp;

        Camera camera = getCamera();

        // The recording URI has no query, while the live URI below adds ?resolution=640x360
        // directly.
        mRecordingUri = RTSP_URL + camera.getCameraUsername() + ":" 
            + camera.getCameraPassword() + "@" 
            + camera.getCameraIP() + AXIS_MEDIA_ENDPOINT;
        // Mask the password before logging URIs that embed credentials
        String maskedCredentials = ":" + camera.getCameraPassword() + "@";
        Log.d(TAG, "Recording Uri: " + mRecordingUri.replace(maskedCredentials, ":****@"));
        mVideoEditorContract.setRecordingUri(mRecordingUri);

        String liveUri = RTSP_URL + camera.getCameraUsername() + ":" 
            + camera.getCameraPassword() + "@"
            + camera.getCameraIP() + AXIS_MEDIA_ENDPOINT + "?" + RESOLUTION;
        Log.d(TAG, "Live Uri: " + liveUri.replace(maskedCredentials, ":****@"));
        mVideoEditorContract.setLiveUri(liveUri);

        // Kept for the digest authentication of every HTTP request that the background tasks send.
        mCameraUsername = camera.getCameraUsername();
        mCameraPassword = camera.getCameraPassword();

        // Stored through Utils, not through the mSharedPreferences passed to the constructor.
        Utils.saveStringToSharedPreferences(RECORDING_URI,mRecordingUri);
        Utils.saveStringToSharedPreferences(LIVE_URI,liveUri);
    }

    /**
     * Compares IPs case-insensitively over the whole list without breaking, so if several cameras
     * match, the last one wins. If none matches, a Camera from the no-argument constructor is
     * returned.
     */
    private Camera getCamera() {
        Camera cameraItem = new Camera();
        for (Camera camera : getCameras()) {
            if (camera.getCameraIP().equalsIgnoreCase(mCameraIp)) {
                cameraItem = camera;
            }
        }
        return cameraItem;
    }

    private ArrayList<Camera> getCameras() {
        ArrayList<Camera> cameraItemList = new ArrayList<>();
        // A missing key and an empty string both give an empty list without any parsing.
        String jsonString = mSharedPreferences.getString("allCameraData", "");

        if (jsonString.length() > 0) {
            cameraItemList = getJSONData(jsonString);
        }

        return cameraItemList;
    }

    /**
     * A malformed entry is skipped and the cameras after it are still read. The list is empty if
     * the top-level object or array is missing.
     */
    private ArrayList<Camera> getJSONData(String jsonString){
        ArrayList<Camera> cameraItemList = new ArrayList<>();
        try{
            JSONObject obj = new JSONObject(jsonString);
            // getJSONArray throws when camData is absent, and the outer catch then returns the
            // empty list.
            JSONArray cameraDataArray = obj.getJSONArray("camData");

            for(int i=0; i< cameraDataArray.length(); i++){
                try {
                    String camName      = cameraDataArray.getJSONObject(i).getString("camName");
                    String camIP        = cameraDataArray.getJSONObject(i).getString("camIP");
                    String camUsername = cameraDataArray.getJSONObject(i).getString("camUsername");
                    String camPassword = cameraDataArray.getJSONObject(i).getString("camPassword");

                    cameraItemList.add(new Camera(camName, camIP, camUsername, camPassword));
                } catch (Exception ex) {
                    Log.d(TAG, "getJSONData() skipped entry " + i + ": " + ex.toString());
                }
            }
            Log.d(TAG, "getJSONData() cameraItemList: " + cameraItemList.size() );
        }
        catch(Exception ex) {
            Log.d(TAG, "getJSONData() Exception: " + ex.toString());
        }
        return cameraItemList;
    }


    /**
     * Returns at once. The result arrives on the main thread through onPostExecute, which calls
     * onGetAllRecordings or reports a connection error.
     */
    public void loadRecordings() {
        new GetRecordingsAsyncTask().execute();
    }

    /**
     * Does nothing for an empty list, so no chart is set up and no detail request is sent.
     * Otherwise it uses the first recording both for the detail request and for the chart.
     */
    public void onGetAllRecordings(Recordings recordings) {
        mRecordings = recordings;
        if (mRecordings.getRecording().size() > 0) {

            Log.d("Tracer", "Stop Time: " + mRecordings.getRecording().get(0).getStoptime()
                    + " Recording Id: " + mRecordings.getRecording().get(0).getRecordingid());
            new GetRecordingToPlayAsyncTask(mRecordings.getRecording().get(0)).execute();
            // Java evaluates arguments left to right, so convertRecordingsToChartData has already
            // updated mTimestampReference and mCurrentX by the time they are read as the later
            // arguments.
            mVideoEditorContract.setupChart(convertRecordingsToChartData(recordings),mCurrentX,mTimestampReference);

        }
    }

    /**
     * Always picks the first recording, for example giving base +
     * ?recordingid=ID&resolution=640x360. It returns null for an empty list.
     */
    public String getSkipRecordingUri() {
        if (mRecordings.getRecording().size() > 0) {
            return mRecordingUri + RECORDING_ID_ENDPOINT + mRecordings.getRecording().get(0).getRecordingid() + "&" + RESOLUTION;
        }
        return null;
    }

    /**
     * Only logs the details. It changes no state and does not notify the view.
     */
    public void onGetRecordingsToPlay(Recordings recordings) {
        for (Recording recording : recordings.getRecording()) {
            Log.d(TAG, "onGetRecordingsToPlay() recording.getRecordingid(): " + recording.getRecordingid());
            Log.d(TAG, "onGetRecordingsToPlay() recording.getEventid(): " + recording.getEventid());
            Log.d(TAG, "onGetRecordingsToPlay() recording.getStarttime(): " + recording.getStarttimelocal());
            Log.d(TAG, "onGetRecordingsToPlay() recording.getStoptime(): " + recording.getStoptime());
        }
    }

    /**
     * Builds the playback URI for a recording ID. It also looks up that recording's local start
     * time in milliseconds for the view. startTime and endTime are passed through unchanged.
     */
    public void loadRecording(float x, String recordingId, long startTime, long endTime) {
        Log.d(TAG, "onRecordingLoaded() x: " + x);
        Log.d(TAG, "onRecordingLoaded() recordingId: " + recordingId);
        Log.d(TAG, "onRecordingLoaded() startTime: " + startTime);
        Log.d(TAG, "onRecordingLoaded() endTime: " + endTime);

        String recordingUri = mRecordingUri + RECORDING_ID_ENDPOINT + recordingId + "&" + RESOLUTION;
        Log.d(TAG, "onRecordingLoaded(): " + x + ", uri: " + recordingUri.replace(":" + mCameraPassword + "@", ":****@"));

        // Stays 0 when no recording has this ID or when parsing throws. stringToTime also returns
        // 0 on a ParseException, so an unparseable start gives 0 as well.
        long timeStampLong = 0;
        for(int i = 0; i < mRecordings.getRecording().size(); i++){

            if(mRecordings.getRecording().get(i).getRecordingid().equalsIgnoreCase(recordingId)){
                try {
                    Log.d(TAG, "onRecordingLoaded(): " + stringToTime(mRecordings.getRecording().get(i).getStarttimelocal()));
                    // stringToTime gives seconds, and the factor of 1000 turns them into
                    // milliseconds. If several recordings share the ID, the last one wins.
                    timeStampLong = stringToTime(mRecordings.getRecording().get(i).getStarttimelocal()) * 1000;
                }
                catch (Exception ex){
                    Log.e("Tracer", "Exception: " + ex.toString());
                }
            }
        }

        mVideoEditorContract.onRecordingLoaded(recordingUri, startTime, endTime, timeStampLong);
    }

    //Calculate time in milliseconds
    public int getTimeDifferenceX(long previousX, long currentX) {
        // The reference is added to both values, so it cancels in the difference, and the result
        // is |currentX - previousX| * 1000. For example, previousX 10 and currentX 25 give 15000,
        // and equal values give 0. The int cast holds differences only up to 2147483647 ms, about
        // 2147483 chart seconds.
        previousX += mTimestampReference;
        previousX *= 1000;
        currentX += mTimestampReference;
        currentX *= 1000;
        Log.d("Tracer", "Timestamp Ref: " + mTimestampReference);
        Log.d("Tracer", "timeDifferenceX() previousX: " + previousX);
        Log.d("Tracer", "timeDifferenceX() currentX: " + currentX);
        long timeDifferenceX = 0;
        if (currentX > previousX) {
            timeDifferenceX = currentX - previousX;
            Log.d(TAG, "timeDifferenceX() " + currentX + " - " + previousX + " = " + timeDifferenceX);
        } else if (currentX < previousX) {
            timeDifferenceX = previousX - currentX;
            Log.d(TAG, "timeDifferenceX() " + previousX + " - " + currentX + " = " + timeDifferenceX);
        }
        return (int) timeDifferenceX;
    }

    /**
     * Moves x by 350 chart units: up when left is true, down otherwise. The reference that is
     * added and then removed cancels out, so left with x 1000 returns 1350, and right with x 1000
     * returns 650.
     */
    public float getExportOffset(boolean left, long x) {
        long offset = 350;
        x += mTimestampReference;
        if (left) {
            x += offset;
        } else {
            x -= offset;
        }
        return (float) (x - mTimestampReference);
    }

    /**
     * The crop values are chart x. Adding the reference turns them into epoch seconds, which
     * timeToString formats the way recording times are parsed. For example, a reference of
     * 1,699,880,000 and a cropStart of 120 give 1,699,880,120 s. The recording and disk IDs always
     * come from the first recording.
     */
    public void exportRecording(long cropStart, long cropEnd) {
        String recordingId = mRecordings.getRecording().get(0).getRecordingid();
        String diskId = mRecordings.getRecording().get(0).getDiskid();
        String startTime = timeToString(cropStart + mTimestampReference);
        String stopTime = timeToString(cropEnd + mTimestampReference);

        Log.d(TAG, "exportRecording() cropStart: " + cropStart);
        Log.d(TAG, "exportRecording() cropEnd: " + cropEnd);
        Log.d(TAG, "exportRecording() recordingId: " + recordingId);
        Log.d(TAG, "exportRecording() diskId: " + diskId);
        Log.d(TAG, "exportRecording() startTime: " + startTime);
        Log.d(TAG, "exportRecording() stopTime: " + stopTime);
        new GetExportInfoAsyncTask(recordingId, diskId, startTime, stopTime).execute();
    }

    /**
     * Runs on the main thread, because GetExportInfoAsyncTask.onPostExecute calls it. It starts
     * the download task.
     */
    private void onGetExportProperties(ExportProperties exportProperties) {
        new ExportRecordingAsyncTask(exportProperties).execute();
    }

    /**
     * Walks the list from last to first and turns each recording into its own two-point dataset,
     * labelled with its ID. It then adds one extra dataset that spans the axis. It also reassigns
     * mRecordings.
     */
    private LineData convertRecordingsToChartData(Recordings recordings) {

        mRecordings = recordings;
        LineData data = new LineData();

        Log.d(TAG, "convertRecordingsToChartData() total recordings: " + recordings.getRecording().size());

        for (int i = recordings.getRecording().size() - 1; i >= 0; i--) {
            Recording recording = recordings.getRecording().get(i);

            if (i == recordings.getRecording().size() - 1) {
                // Set on the first iteration, before any convertEntry call in this method, so
                // every entry is relative to it. Times are in seconds here, so 60000 means 60000
                // seconds.
                mTimestampReference = stringToTime(recording.getStarttimelocal()) - 60000;
            }

            Log.d(TAG, "convertRecordingsToChartData() recording.getStoptimelocal(): " + recording.getStoptimelocal());
            ArrayList<Entry> values = new ArrayList<>();
            // An unparseable start string becomes 0 seconds, which gives an x of minus the
            // reference.
            long entryInTime = stringToTime(recording.getStarttimelocal());
            long startTime = convertEntry(entryInTime);

            Entry startEntry = new Entry(startTime, 0);
            values.add(startEntry);
            Log.d(TAG, "convertRecordingsToChartData() startEntry: " + (long) startEntry.getX());
            long stopTime = 0;
            // A stop time of four characters or fewer is treated as an open recording. It is ended
            // at the camera's current clock, which GetRecordingsAsyncTask fetched off the main
            // thread. getCamTime is in milliseconds, hence the division by 1000.
            if (recording.getStoptimelocal().length() > 4) {

                stopTime = convertEntry(stringToTime(recording.getStoptimelocal()));
                Log.d(TAG, "convertRecordingsToChartData() getStoptimelocal() length > 0 stopTime: " + stopTime);
            }
            else{
                Log.d(TAG, "Setting Camera Time");
                stopTime = convertEntry(Data.getCamTime()/1000);
                Log.d(TAG, "convertRecordingsToChartData() getStoptimelocal() length = 0 stopTime: " + stopTime);
            }
            Log.d(TAG, "convertRecordingsToChartData() stopTime: " + stopTime);
            // A stop x of exactly 0 is replaced with mCurrentX.
            if (stopTime != 0) {
                Entry stopEntry = new Entry(stopTime, 0);
                values.add(stopEntry);
                Log.d(TAG, "convertRecordingsToChartData() stopEntry: " + (long) stopEntry.getX());
            } else {
                Entry stopEntry = new Entry(mCurrentX, 0);
                values.add(stopEntry);
                Log.d(TAG, "convertRecordingsToChartData() alt stopEntry: " + (long) stopEntry.getX());
            }
            if(mCurrentX != 0){
                mCurrentX = stopTime;
            }
            Log.d(TAG, "convertRecordingsToChartData() mCurrentX: " + mCurrentX);

            data.addDataSet(createRecordingSet(values,recording.getRecordingid()));
        }

        // Extra dataset from x 0 to 10000 seconds past the camera clock. (camTime ms + 10,000,000
        // ms) / 1000 equals camTime in seconds plus 10000. It is drawn with zero line width.
        ArrayList<Entry> fakeValues = new ArrayList<>();
        Entry fakeStartEntry = new Entry(0, 0);
        fakeValues.add(fakeStartEntry);
        Entry fakeStopEntry = new Entry(convertEntry((Data.getCamTime()+(10000*1000))/1000), 0);

        fakeValues.add(fakeStopEntry);

        data.addDataSet(createFakeRecordingSet(fakeValues,"FakeData"));

        return data;
    }

    /**
     * The arguments are already chart x values. Each call hands the view a new two-point export
     * dataset.
     */
    public void addExportLine(float cropStartXValue, float cropEndXValue) {
        ArrayList<Entry> cropValues = new ArrayList<>();
        Entry cropStartEntry = new Entry(cropStartXValue, 0);
        cropValues.add(cropStartEntry);
        Entry cropEndEntry = new Entry(cropEndXValue, 0);
        cropValues.add(cropEndEntry);

        mVideoEditorContract.setExportLine(createExportSet(cropValues,"ExportData"));
    }

    /**
     * Zero line width, no circles and zero-size value text, so this set adds only its x span to
     * the chart.
     */
    private LineDataSet createFakeRecordingSet(ArrayList<Entry> values,String recordingId) {
        LineDataSet set = new LineDataSet(values, recordingId);

        set.setLineWidth(0.0f);
        set.setDrawCircles(false);

        set.setColor(ContextCompat.getColor(mContext, R.color.colorWhiteSemiTransparent));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        set.setValueTextSize(0);

        return set;
    }

    /**
     * A 50-wide line per recording. The zero value text size hides the point labels.
     */
    private LineDataSet createRecordingSet(ArrayList<Entry> values,String recordingId) {
        LineDataSet set = new LineDataSet(values, recordingId);

        set.setLineWidth(50f);
        set.setDrawCircles(false);

        set.setColor(ContextCompat.getColor(mContext, R.color.colorSecondary));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        set.setValueTextSize(0);

        return set;
    }

    /**
     * Thinner than the recording bars and white, so the crop range shows on top of them.
     */
    private LineDataSet createExportSet(ArrayList<Entry> values, String recordingId) {
        LineDataSet set = new LineDataSet(values, recordingId);

        set.setLineWidth(30f);
        set.setDrawCircles(false);

        set.setColor(ContextCompat.getColor(mContext,R.color.colorWhite));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        set.setValueTextSize(0);

        return set;
    }

    /**
     * For example, a reference of 1,699,880,000 and a realtime of 1,699,880,120 give 120. There is
     * no clamping, so times before the reference give negative x.
     */
    public long convertEntry(long realtime) {
        long shortEntry = realtime - mTimestampReference;
        Log.d(TAG, "convertEntry() realTimeStamp: " + realtime);
        Log.d(TAG, "convertEntry() mTimestampReference: " + mTimestampReference);
        Log.d(TAG, "convertEntry() shortenedEntry: " + shortEntry);
        return shortEntry;
    }

    public String getFormattedValue(long shortenedValue){
        // Uses the default time zone, matching the zone stringToTime parses in, so a value
        // round-trips to the same wall-clock time.
        Date date = new Date((shortenedValue+mTimestampReference)*1000L); // *1000 is to convert seconds to milliseconds
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()); // the format of your date
        return sdf.format(date);
    }

    public long stringToTime(String inputString) {
        Log.d(TAG, "stringToTime() string to parse: " + inputString);

        long timeInSeconds = 0;

        // The pattern has no zone, so the string is read in the device's default time zone. The
        // integer division drops milliseconds, and a ParseException leaves the result at 0.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

        Date convertedDate = null;
        try {
            convertedDate = dateFormat.parse(inputString);
            timeInSeconds = convertedDate.getTime()/1000;
        } catch (ParseException e) {
            Log.d(TAG, "stringToTime() Failed to convert string to time with exception: " + e + ". Time string will be set to 0 seconds!!!");
        }

        Log.d(TAG, "stringToTime() time string to parse: " + inputString);
        Log.d(TAG, "stringToTime() time string parsed to: " + timeInSeconds);
        return timeInSeconds;
    }

    /**
     * The argument is in seconds and is multiplied by 1000 for Date. The output uses
     * the same pattern stringToTime parses, so the two round-trip at one-second precision.
     */
    private String timeToString(long seconds) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date = new Date(seconds * 1000);
        String timeString = dateFormat.format(date);

        Log.d(TAG, "timeToString() time to parse: " + seconds);
        Log.d(TAG, "timeToString() time parsed to: " + timeString);

        return timeString;
    }

    /**
     * Runs the request on a new thread and joins it, so the caller blocks until the request
     * finishes. It returns epoch milliseconds, or 0 after any exception or an interruption.
     * GetRecordingsAsyncTask.doInBackground calls it, so the wait happens off the main thread.
     */
    public long getCameraTimeStamp(){
        // A one-element array, because the anonymous Runnable can write into it but cannot assign
        // a local variable.
        final long[] millis = {0};
        Thread thread = new Thread(new Runnable() {
            public void run() {
                com.burgstaller.okhttp.digest.Credentials credentials = new com.burgstaller.okhttp.digest.Credentials(mCameraUsername,mCameraPassword);
                final DigestAuthenticator digestAuthenticator = new DigestAuthenticator(credentials);
                // A fresh cache on each call, so no digest state carries over from one call to the
                // next.
                final ConcurrentHashMap<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
                OkHttpClient client = new OkHttpClient.Builder()
                        .authenticator(new CachingAuthenticatorDecorator(digestAuthenticator, authCache))
                        .addInterceptor(new AuthenticationCacheInterceptor(authCache))
                        .build();
                String url = HTTP_URL + mCameraIp + "/axis-cgi/date.cgi?action=get";
                Log.d("Tracer" ,"getCameraTimeStamp() Url: " + url);
                Request request = new Request.Builder().url(url).get().build();

                try {
                    Response response = client.newCall(request).execute();
                    String timeStamp = response.body().string();
                    Log.d("Tracer" ,"getCameraTimeStamp() Response: " + timeStamp);
                    // The whole response body must match the pattern. Otherwise the exception is
                    // caught and the result stays 0.
                    DateTime output = DateTime.parse(timeStamp, DateTimeFormat.forPattern("MMM dd, yyyy HH:mm:ss"));
                    millis[0] = output.getMillis();
                    Log.d("Tracer" ,"getCameraTimeStamp() Millis: " + millis[0]);

                } catch (Exception e) {
                    Log.d("Tracer" , "getCameraTimeStamp() Exception in response: " + e.toString());
                }
            }
        });

        thread.start();
        try {
            // Returning from join makes the worker's write to millis[0] visible to this thread.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return millis[0];
    }

    private void showUnsupportedExceptionDialog() {
        mVideoEditorContract.showUnsupported();
    }

    /**
     * Both paths are made canonical, so any ".." or links in a name are resolved before the
     * comparison. The trailing separator stops a sibling such as .../APLive2/x from matching
     * .../APLive as a prefix.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * The conversion itself is left to the view.
     */
    private void executeConvertVideoCommand(String inputFilePath, String outputFilePath) {
        mVideoEditorContract.startExportingVideo(inputFilePath,outputFilePath);
    }

    private class GetRecordingsAsyncTask extends AsyncTask<Void, Void, Recordings> {

      private final String LIST_ALL_RECORDINGS_URL = "/axis-cgi/record/list.cgi?recordingid=all&eventid=ACC_Low";

        @Override
        protected Recordings doInBackground(Void... params) {
            String buildUrl = HTTP_URL + mCameraIp + LIST_ALL_RECORDINGS_URL;
            Log.d(TAG, "Camera Usernane: " + buildUrl+" " + mCameraUsername);
            APhttpclient client = new APhttpclient();
            InputStream xml = client.digestAuthUrl(buildUrl, mCameraUsername, mCameraPassword);
            Recordings recordings = null;
            // A null stream, or a parser result of null, leaves recordings null, and onPostExecute
            // then reports a connection error.
            if (xml != null) {
                recordings = new XmlPullParserHandler().parseRecordingList(xml);
            }
            // The camera clock that ends every open recording on the chart, read once here rather
            // than on the main thread.
            if (recordings != null) {
                for (Recording recording : recordings.getRecording()) {
                    // Sends the time request at most once, and only when at least one recording is
                    // open. Otherwise Data keeps its earlier camera time.
                    if (recording.getStoptimelocal().length() <= 4) {
                        Data.setCamTime(getCameraTimeStamp());
                        break;
                    }
                }
            }
            return recordings;
        }

        @Override
        protected void onPostExecute(Recordings recordings) {
            if (recordings != null) {
                // Runs before the success callback, so the chart and mRecordings are already in
                // place when the view hears of success.
                onGetAllRecordings(recordings);
                mVideoEditorContract.onCameraRecordingsLoadedSuccessfully();
            } else {
                mVideoEditorContract.onCameraConnectionError();
            }
        }
    }

    private class GetRecordingToPlayAsyncTask extends AsyncTask<Void, Void, Recordings> {

        private final String LIST_RECORDING_INFO_URL = "/axis-cgi/record/list.cgi?recordingid=";

        private Recording mRecording;

        private GetRecordingToPlayAsyncTask(Recording recording) {
            mRecording = recording;
        }

        @Override
        protected Recordings doInBackground(Void... params) {
            // Uses the start and stop times as listed, not the local ones the chart uses.
            String buildUrl = HTTP_URL + mCameraIp + LIST_RECORDING_INFO_URL + mRecording.getRecordingid() + "&starttime=" + mRecording.getStarttime() + "&stoptime=" + mRecording.getStoptime();
            APhttpclient client = new APhttpclient();
            InputStream xml = client.digestAuthUrl(buildUrl, mCameraUsername, mCameraPassword);
            Recordings recordings = null;
            if (xml != null) {
                recordings = new XmlPullParserHandler().parseRecordingList(xml);
            }
            return recordings;
        }

        @Override
        protected void onPostExecute(Recordings recordings) {
            // On success the result is only logged. A failed request reports a connection error,
            // as the list task does.
            if (recordings != null) {
                onGetRecordingsToPlay(recordings);
            } else {
                mVideoEditorContract.onCameraConnectionError();
            }
        }
    }

    private class GetExportInfoAsyncTask extends AsyncTask<Void, Void, ExportProperties> {

        /**
         * Shadows the outer TAG with the same value.
         */
        private static final String TAG = "VideoEditorPresenter";

        private final String RECORDING_EXPORT_END_POINT = "/axis-cgi/record/export/properties.cgi?schemaversion=1&recordingid=";
        private final String DISK_ID_END_POINT = "&diskid=";
        private final String START_TIME_END_POINT = "&starttime=";
        private final String STOP_TIME_END_POINT = "&stoptime=";

        private String mRecordingId;
        private String mDiskId;
        private String mStartTime;
        private String mStopTime;

        private GetExportInfoAsyncTask(String recordingId, String diskId, String startTime, String stopTime) {
            mRecordingId = recordingId;
            mDiskId = diskId;
            mStartTime = startTime;
            mStopTime = stopTime;
        }

        @Override
        protected ExportProperties doInBackground(Void... params) {
            String buildUrl = HTTP_URL + mCameraIp + RECORDING_EXPORT_END_POINT + mRecordingId + DISK_ID_END_POINT + mDiskId + START_TIME_END_POINT + mStartTime + STOP_TIME_END_POINT + mStopTime;
            Log.d(TAG, "doInBackground() buildUrl: " + buildUrl);
            APhttpclient client = new APhttpclient();
            InputStream response = client.digestAuthUrl(buildUrl, mCameraUsername, mCameraPassword);

            ExportProperties exportProperties = null;
            if (response != null) {
                exportProperties = new XmlPullParserHandler().parseExportProperties(response);
                // A parser result of null returns at once. A null stream falls through with null.
                // Either way onPostExecute reports onExportFailed.
                if (exportProperties != null) {
                    Log.d(TAG, "exportProperties.getRecordingId(): " + exportProperties.getRecordingId());
                } else {
                    return null;
                }
            } else {
                Log.d(TAG, "response null!!!");
            }

            if (exportProperties != null) {
                // Overwrites the parsed values with the requested disk and crop times, so the
                // download covers exactly the chosen range.
                exportProperties.setDiskId(mDiskId);
                exportProperties.setStarttime(mStartTime);
                exportProperties.setStoptime(mStopTime);
            }

            return exportProperties;
        }

        @Override
        protected void onPostExecute(ExportProperties exportProperties) {
            if (exportProperties != null) {
                onGetExportProperties(exportProperties);
            } else {
                mVideoEditorContract.onExportFailed();
            }
        }
    }

    private class ExportRecordingAsyncTask extends AsyncTask<Void, Void, String> {

        private final String RECORDING_EXPORT_END_POINT = "/axis-cgi/record/export/exportrecording.cgi?schemaversion=1&recordingid=";
        private final String DISK_ID_END_POINT = "&diskid=";
        private final String EXPORT_FORMAT_END_POINT = "&exportformat=";
        private final String START_TIME_END_POINT = "&starttime=";
        private final String STOP_TIME_END_POINT = "&stoptime=";

        private ExportProperties mExportProperties;
        private String mFolderPath;
        private String mStartTime;

        private ExportRecordingAsyncTask(ExportProperties exportProperties) {
            mExportProperties = exportProperties;
        }

        @Override
        protected String doInBackground(Void... params) {
            // An empty string is the failure result that onPostExecute checks for.
            String fileDestination = "";
            String buildUrl = HTTP_URL + mCameraIp + RECORDING_EXPORT_END_POINT + mExportProperties.getRecordingId() + DISK_ID_END_POINT + mExportProperties.getDiskId() + EXPORT_FORMAT_END_POINT + mExportProperties.getExportFormat() + START_TIME_END_POINT + mExportProperties.getStarttime() + STOP_TIME_END_POINT + mExportProperties.getStoptime();
            Log.d(TAG, "doInBackground() buildUrl: " + buildUrl);
            APhttpclient client = new APhttpclient();
            InputStream inputStream = client.digestAuthUrl(buildUrl, mCameraUsername, mCameraPassword);
            if (inputStream == null) {
                return fileDestination;
            }

            try {
                // Makes the time usable in a file name. For example, yyyy-MM-ddTHH:mm:ss becomes
                // yyyyMMdd_HH-mm-ss.
                mStartTime = mExportProperties.getStarttime().replace("-","").replace("T","_").replace(":","-");
                // mFolderPath and mStartTime are written here and read in onPostExecute, and
                // AsyncTask makes them visible there. The early return above leaves them unset,
                // but it also returns an empty path, so they are never read in that case.
                mFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/APLive/";
                File directory = new File(mFolderPath);

                if (!directory.exists()) {
                    // A failure here is only logged. FileOutputStream then throws an IOException,
                    // which the catch below handles.
                    if (!directory.mkdirs()) {
                        Log.d(TAG, "Failed to create directory: " + mFolderPath);
                    }
                }

                File file = new File(directory.getPath() + File.separator + mExportProperties.getRecordingId() + "_" + mStartTime + ".mkv");
                if (!isInsideDirectory(directory, file)) {
                    Log.d(TAG, "Export file outside of directory: " + file.getPath());
                    // Returns an empty path, which onPostExecute turns into onExportFailed.
                    return fileDestination;
                }
                fileDestination = file.getAbsolutePath();
                OutputStream output = new FileOutputStream(file);
                // Copies in 1024-byte chunks until read returns -1. The finally block closes both
                // streams even when a write throws.
                byte[] buffer = new byte[1024];
                int read;

                try {
                    while ((read = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                } finally {
                    output.close();
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A copy cut short is removed, not handed on to conversion, and the export is
                // reported as failed.
                Utils.deleteFile(fileDestination);
                fileDestination = "";
            }

            return fileDestination;
        }

        @Override
        protected void onPostExecute(String filePath) {
            Log.d(TAG, "Recording saved to: " + filePath);
            if (!filePath.equalsIgnoreCase("")) {
                // The MP4 target sits beside the downloaded MKV with the same base name.
                String fileDestination = mFolderPath + "/" + mExportProperties.getRecordingId() + "_" + mStartTime + ".mp4";
                Log.d(TAG, "fileDestination: " + fileDestination);
                executeConvertVideoCommand(filePath, fileDestination);
            } else {
                mVideoEditorContract.onExportFailed();
            }
        }
    }
}
