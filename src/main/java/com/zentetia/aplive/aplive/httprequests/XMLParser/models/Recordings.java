/*
 * Top-level result of a recording list parse: the recording list plus two counts from the root
 * attributes, all annotated for Gson.
 */
package com.zentetia.aplive.aplive.httprequests.XMLParser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Recordings {
    @Expose
    @SerializedName("recording")
    private List<Recording> recording = null;
    @Expose
    @SerializedName("totalnumberofrecordings")
    private String totalnumberofrecordings;
    @Expose
    @SerializedName("numberofrecordings")
    private String numberofrecordings;

    public List<Recording> getRecording() {
        return recording;
    }

    public void setRecording(List<Recording> recording) {
        this.recording = recording;
    }

    public String getTotalnumberofrecordings() {return totalnumberofrecordings;}
    public void setTotalnumberofrecordings(String totalnumberofrecordings) {this.totalnumberofrecordings = totalnumberofrecordings;}

    public String getNumberofrecordings() {return numberofrecordings;}
    public void setNumberofrecordings(String numberofrecordings) {this.numberofrecordings = numberofrecordings;}
}
