package com.zentetia.aplive.aplive.httprequests.XMLParser.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The video element of a recording. Every attribute is kept as the raw string; a missing
 * attribute leaves null.
 */
public class Video {
    @Expose
    @SerializedName("mimetype")
    private String mimetype;

    @Expose
    @SerializedName("width")
    private String width;

    @Expose
    @SerializedName("height")
    private String height;

    @Expose
    @SerializedName("framerate")
    private String framerate;

    @Expose
    @SerializedName("resolution")
    private String resolution;

    public void setMimetype(String mimetype) {this.mimetype = mimetype;}
    public void setWidth(String width) {this.width = width;}
    public void setHeight(String height) {this.height = height;}
    public void setFramerate(String framerate) {this.framerate = framerate;}
    public void setResolution(String resolution) {this.resolution = resolution;}
}
