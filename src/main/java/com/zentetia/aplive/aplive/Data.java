/*
 * Keeps a single camera time shared across the process in a static field, read and written through
 * static methods.
 */
package com.zentetia.aplive.aplive;

public class Data {

    //Determine the current camera time
    public static void setCamTime(long time){
        currentCamTime = time;
    }
    public static long getCamTime(){
       return currentCamTime;
    }

    public static long currentCamTime;
}
