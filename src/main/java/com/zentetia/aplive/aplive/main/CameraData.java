package com.zentetia.aplive.aplive.main;

/**
 * Mutable holder for one camera's name, address, username and password.
 */
public class CameraData {
    private String cameraName;
    private String cameraIP;
    private String cameraUsername;
    /**
     * Stored as a plain String, with no encoding or masking in this class.
     */
    private String cameraPassword;

    /**
     * Stores the four values as given, with no checks, so nulls are accepted.
     */
    public CameraData(String cameraName, String cameraIP, String cameraUsername, String cameraPassword) {
        this.cameraName = cameraName;
        this.cameraIP = cameraIP;
        this.cameraUsername = cameraUsername;
        this.cameraPassword = cameraPassword;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }
    public String getCameraName() {
        return cameraName;
    }

    public void setCameraIP(String cameraIP) {
        this.cameraIP = cameraIP;
    }
    public String getCameraIP() {
        return cameraIP;
    }

    public void setCameraUsername(String cameraUsername) {
        this.cameraUsername = cameraUsername;
    }
    public String getCameraUsername() {
        return cameraUsername;
    }

    public void setCameraPassword(String cameraPassword) {
        this.cameraPassword = cameraPassword;
    }
    public String getCameraPassword() {
        return cameraPassword;
    }
}
