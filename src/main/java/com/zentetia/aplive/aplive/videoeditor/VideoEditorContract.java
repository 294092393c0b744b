package com.zentetia.aplive.aplive.videoeditor;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Calls the presenter makes back into the editor screen for chart data, stream URIs, loaded
 * recordings and export results.
 */
public interface VideoEditorContract{

    void setupChart(LineData lineData, long startTimestamp, long endTimestamp);

    void setLiveUri(String liveUri);

    void setRecordingUri(String uri);

    void setExportLine(LineDataSet lineData);

    void onRecordingLoaded(String filePath, long startTimestamp, long endTimestamp, long sizeInBytes);

    void onExportSuccessful(String outputPath);

    void onExportFailed();

    void showUnsupported();

    void ffMpegLoadedSuccessfully();

    void startExportingVideo(String inputFile, String outputPath);

    void videoExportedSuccessfully(String video, String mPath);

    void videoExportFinished();

    void videoExportFinishedWithError();

    void onCameraConnectionError();

    void onCameraRecordingsLoadedSuccessfully();
}
