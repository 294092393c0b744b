/*
 * Carries the details of one recording export as plain strings, filled from XML attributes by the
 * parser and annotated for Gson. @Expose marks each field for Gson setups that exclude unannotated
 * fields, and @SerializedName fixes the JSON key.
 */
package com.zentetia.aplive.aplive.httprequests.XMLParser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExportProperties {
    @Expose
    @SerializedName("recordingId")
    private String recordingId;
    @Expose
    @SerializedName("diskId")
    private String diskId;
    /**
     * Kept as the raw string from the response; no format values are checked.
     */
    @Expose
    @SerializedName("exportFormat")
    private String exportFormat;
    /**
     * A string as received, with no unit or number parsing.
     */
    @Expose
    @SerializedName("estimatedFileSize")
    private String estimatedFileSize;
    /**
     * The JSON key is startTime while the accessors are named getStarttime and setStarttime, in
     * line with the other models.
     */
    @Expose
    @SerializedName("startTime")
    private String startTime;
    @Expose
    @SerializedName("stopTime")
    private String stopTime;

    public String getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(String recordingId) {
        this.recordingId = recordingId;
    }

    public String getDiskId() {
        return diskId;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }

    public String getExportFormat() {
        return exportFormat;
    }

    public void setExportFormat(String exportFormat) {
        this.exportFormat = exportFormat;
    }

    public String getEstimatedFileSize() {
        return estimatedFileSize;
    }

    public void setEstimatedFileSize(String estimatedFileSize) {
        this.estimatedFileSize = estimatedFileSize;
    }

    public String getStarttime() {
        return startTime;
    }

    public void setStarttime(String startTime) {
        this.startTime = startTime;
    }

    public String getStoptime() {
        return stopTime;
    }

    public void setStoptime(String stopTime) {
        this.stopTime = stopTime;
    }
}
