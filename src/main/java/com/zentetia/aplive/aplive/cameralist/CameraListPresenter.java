/*
 * Reads and rewrites the camera list stored as one JSON string under "allCameraData" in the
 * SharedPreferences it is given. The string has the form
 * {"camData":[{"camName","camIP","camUsername","camPassword"}, ...]}, and getJSONData reads the
 * same shape that fillArray writes. Every list request parses preferences again; nothing is
 * cached. Removal takes two calls: removeCameraSelected asks the view to confirm, and
 * confirmedRemoveButtonClick deletes the matching entry and saves the rest.
 */
package com.zentetia.aplive.aplive.cameralist;

import android.content.SharedPreferences;
import android.util.Log;

import com.zentetia.aplive.aplive.main.CameraData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraListPresenter {

    private static final String TAG = CameraListPresenter.class.getSimpleName();

    private ArrayList<CameraData> cameraDataArrayList = new ArrayList<CameraData>();

    private final CameraListContract mCameraListContract;

    private SharedPreferences mSharedPreferences;

    public CameraListPresenter(CameraListContract cameraListContract, SharedPreferences sharedPreferences){
        this.mCameraListContract = cameraListContract;
        this.mSharedPreferences = sharedPreferences;
    }

    public ArrayList<Camera> getCameraItemList() {
        return getCameras();
    }

    private ArrayList<Camera> getCameras() {
        ArrayList<Camera> camlist = new ArrayList<Camera>();
        // A missing key yields the default, so parsing is skipped and an empty list is returned.
        String cameraData = mSharedPreferences.getString("allCameraData", "");
        if(cameraData.length() > 0) {
            camlist = getJSONData(cameraData);
        }
        return camlist;
    }

    /**
     * A bad entry or one with a missing field is skipped and logged; the entries after it are
     * still read. For example, if entry 2 of 3 lacks "camPassword", entries 1 and 3 are returned.
     */
    private ArrayList<Camera> getJSONData(String cameraData){
        ArrayList<Camera> cameraItemList = new ArrayList<>();
        try {

            // If the string is not valid JSON or has no "camData" array, the outer catch logs it
            // and the still-empty list is returned.
            JSONObject jsonRootObject = new JSONObject(cameraData);
            //Get the instance of JSONArray that contains JSONObjects
            JSONArray jsonArray = jsonRootObject.getJSONArray("camData");
            //Iterate the jsonArray and read the camera entries
            for(int i=0; i < jsonArray.length(); i++){
                try {
                    String camName = jsonArray.getJSONObject(i).getString("camName");
                    String cameraIP = jsonArray.getJSONObject(i).getString("camIP");
                    String cameraUsername = jsonArray.getJSONObject(i).getString("camUsername");
                    String cameraPassword = jsonArray.getJSONObject(i).getString("camPassword");
                    cameraItemList.add(new Camera(camName, cameraIP, cameraUsername, cameraPassword));
                } catch (Exception e) {
                    Log.d(TAG,"getJSONData() skipped entry " + i + ": " + e.toString());
                }
            }
            Log.d(TAG,"getJSONData() cameraItemList: " + cameraItemList.size());
        } catch (Exception e) {
            Log.d(TAG,"getJSONData() Exception: " + e.toString());
        }
        return cameraItemList;
    }

    public void removeCameraSelected(Camera selectedCamera) {
        mCameraListContract.showRemoveCameraDialog(selectedCamera);
    }

    /**
     * Reloads the stored list rather than using the caller's copy, then matches on IP ignoring
     * case.
     */
    public void confirmedRemoveButtonClick(Camera selectedCamera) {
        Log.d("AppDebug","Confirmed Remove button click");
        ArrayList<Camera> cameraList = getCameras();
        int camIndex = -1;
        // There is no break, so the last match wins and only one entry is removed; stored IPs [A,
        // B, a] with selected "A" remove index 2, leaving [A, B].
        for(int i=0; i < cameraList.size(); i++){
            if(cameraList.get(i).getCameraIP().equalsIgnoreCase(selectedCamera.getCameraIP())) {
                camIndex = i;
            }
        }
        // With no match, preferences are left untouched.
        if(camIndex > -1) {
            cameraList.remove(camIndex);
            fillArray(cameraList);
        }
    }

    /**
     * Writes the same four fields in list order that getJSONData reads, so a saved list parses
     * back the same way.
     */
    private void fillArray(ArrayList<Camera> cameraList){
        try {

            JSONArray jsonArray = new JSONArray();

            for(int i = 0; i < cameraList.size(); i++) {
                JSONObject obj = new JSONObject();

                obj.put("camName", cameraList.get(i).getName());
                obj.put("camIP", cameraList.get(i).getCameraIP());
                obj.put("camUsername", cameraList.get(i).getCameraUsername());
                obj.put("camPassword", cameraList.get(i).getCameraPassword());
                jsonArray.put(obj);
            }

            JSONObject objAllCameras = new JSONObject();
            objAllCameras.put("camData", jsonArray);
            // the JSON holds camera passwords, so only the count is logged
            Log.d(TAG,"fillArray() cameras: " + cameraList.size());

            saveCameras(objAllCameras.toString());
        }catch (Exception e){
            Log.e(TAG,"Exception in fill array: "+e.toString());
        }


    }

    private void saveCameras(String cameraData){
        SharedPreferences.Editor allcameralist = mSharedPreferences.edit();
        allcameralist.putString("allCameraData", cameraData);
        // commit writes synchronously, so the fragment's reread right after confirming sees the
        // new list; its boolean result is ignored.
        allcameralist.commit();
    }
}
