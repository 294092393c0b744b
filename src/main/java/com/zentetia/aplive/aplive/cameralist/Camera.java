package com.zentetia.aplive.aplive.cameralist;

/**
 * One camera of the list: its name, address (host or host:port) and credentials, and the
 * selected flag the export session list toggles.
 */
public class Camera {

    private static final String IMAGE_ENDPOINT = "/axis-cgi/jpg/image.cgi";

    private String name;
    private String cameraIP;
    private String cameraUsername;
    private String cameraPassword;
    private boolean selected = false;

    public Camera() {
        this("", "", "", "");
    }

    public Camera(String name, String cameraIP, String cameraUsername, String cameraPassword) {
        this.name = name;
        this.cameraIP = cameraIP;
        this.cameraUsername = cameraUsername;
        this.cameraPassword = cameraPassword;
    }

    public String getName() {
        return name;
    }

    public String getCameraIP() {
        return cameraIP;
    }

    public String getCameraUsername() {
        return cameraUsername;
    }

    public String getCameraPassword() {
        return cameraPassword;
    }

    /**
     * The camera's snapshot URL, or an empty string when it has no IP. Never null.
     */
    public String getImageUrl() {
        if (cameraIP.isEmpty()) {
            return "";
        }
        return "http://" + cameraIP + IMAGE_ENDPOINT;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
