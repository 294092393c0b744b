/*
 * Lists the callbacks that a video editor view must provide. They cover chart setup, live and
 * recording URIs, the export range line, the outcome of an export, FFmpeg loading and camera
 * connection events.
 */
package com.zentetia.aplive.aplive.videoeditor;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public interface VideoEditorContract{

    /**
     * The chart receives its data, the current x position and the timestamp that the axis offsets
     * are added to.
     */
    void setupChart(LineData lineData, long currentX, long timestampReference);

    void setLiveUri(String liveUri);

    void setRecordingUri(String uri);

    void setExportLine(LineDataSet lineData);

    /**
     * Reports a loaded recording along with its start time, end time and starting timestamp.
     */
    void onRecordingLoaded(String recordingUri, long startTime, long endTime, long startTimeStamp);

    void onExportSuccessful(String outputPath);

    void onExportFailed();

    void showUnsupported();

    void ffMpegLoadedSuccessfully();

    void startExportingVideo(String inputFile, String outputPath);

    void videoExportedSuccessfully(String video, String path);

    void videoExportFinished();

    void videoExportFinishedWithError();

    void onCameraConnectionError();

    void onCameraRecordingsLoadedSuccessfully();
}
