/*
 * Holds one recording entry from a recording list: its disk and recording ids, start and stop
 * times in two forms, type, event, status, source and lock flag, all as strings, plus an optional
 * Video. The parser fills it from attributes of the same lowercase names, and the @SerializedName
 * keys reuse those names for Gson. Every value is stored exactly as sent, with no parsing or
 * validation.
 */
package com.zentetia.aplive.aplive.httprequests.XMLParser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Recording {
    @Expose
    @SerializedName("diskid")
    private String diskid;

    @Expose
    @SerializedName("recordingid")
    private String recordingid;

    /**
     * The starttime and starttimelocal values are both kept untouched; nothing here converts
     * between them or checks their format.
     */
    @Expose
    @SerializedName("starttime")
    private String starttime;

    @Expose
    @SerializedName("starttimelocal")
    private String starttimelocal;

    /**
     * The stop time pair follows the same rule as the start time pair, stored as given.
     */
    @Expose
    @SerializedName("stoptime")
    private String stoptime;

    @Expose
    @SerializedName("stoptimelocal")
    private String stoptimelocal;

    @Expose
    @SerializedName("recordingtype")
    private String recordingtype;

    @Expose
    @SerializedName("eventid")
    private String eventid;

    @Expose
    @SerializedName("eventtrigger")
    private String eventtrigger;

    /**
     * A free string; no set of allowed statuses is enforced here.
     */
    @Expose
    @SerializedName("recordingstatus")
    private String recordingstatus;

    @Expose
    @SerializedName("source")
    private String source;

    /**
     * Held as a string rather than a boolean, so callers compare whatever text the XML carried.
     */
    @Expose
    @SerializedName("locked")
    private String locked;

    /**
     * Stays null when the recording element had no video child.
     */
    @Expose
    @SerializedName("video")
    private Video video;

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    //    get/set recording attributes
    public String getDiskid() { return diskid;}
    public void setDiskid(String diskid) {this.diskid = diskid;}

    public String getRecordingid() { return recordingid;}
    public void setRecordingid(String recordingid) {this.recordingid = recordingid;}

    public String getStarttime() { return starttime;}
    public void setStarttime(String starttime) {this.starttime = starttime;}

    public String getStarttimelocal() { return starttimelocal;}
    public void setStarttimelocal(String starttimelocal) {this.starttimelocal = starttimelocal;}

    public String getStoptime() { return stoptime;}
    public void setStoptime(String stoptime) {this.stoptime = stoptime;}

    public String getStoptimelocal() { return stoptimelocal;}
    public void setStoptimelocal(String stoptimelocal) {this.stoptimelocal = stoptimelocal;}

    public String getRecordingtype() { return recordingtype;}
    public void setRecordingtype(String recordingtype) {this.recordingtype = recordingtype;}

    public String getEventid() { return eventid;}
    public void setEventid(String eventid) {this.eventid = eventid;}

    public String getEventtrigger() { return eventtrigger;}
    public void setEventtrigger(String eventtrigger) {this.eventtrigger = eventtrigger;}

    public String getRecordingstatus() { return recordingstatus;}
    public void setRecordingstatus(String recordingstatus) {this.recordingstatus = recordingstatus;}

    public String getSource() { return source;}
    public void setSource(String source) {this.source = source;}

    public String getLocked() { return locked;}
    public void setLocked(String locked) {this.locked = locked;}
}
