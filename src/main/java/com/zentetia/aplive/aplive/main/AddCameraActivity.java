package com.zentetia.aplive.aplive.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zentetia.aplive.aplive.R;

import org.json.JSONObject;

/**
 * Form for one camera. Save appends it to the "allCameraData" JSON in the "cameraData"
 * preferences, in the shape CameraListPresenter reads, and returns to the camera list.
 */
public class AddCameraActivity extends AppCompatActivity {
    private static final String TAG = "AddCameraActivity";

    private EditText mCameraName;
    private EditText mCameraIP;
    private EditText mCameraUsername;
    private EditText mCameraPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);

        mCameraName = (EditText) findViewById(R.id.camera_name);
        mCameraIP = (EditText) findViewById(R.id.camera_ip);
        mCameraUsername = (EditText) findViewById(R.id.camera_username);
        mCameraPassword = (EditText) findViewById(R.id.camera_password);
        Button saveButton = (Button) findViewById(R.id.ok_button);
        saveButton.setOnClickListener(saveButtonClick);
    }

    private View.OnClickListener saveButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CameraData cameraData = new CameraData(mCameraName.getText().toString().trim(),
                    mCameraIP.getText().toString().trim(),
                    mCameraUsername.getText().toString().trim(),
                    mCameraPassword.getText().toString());
            saveCamera(cameraData);

            // MainActivity is recreated, and its onCreate loads the camera list with the new camera.
            Intent intent = new Intent(AddCameraActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Keeps the cameras already stored; with none stored it starts the list.
     */
    private void saveCamera(CameraData cameraData) {
        SharedPreferences sharedPreferences = getSharedPreferences("cameraData", Context.MODE_PRIVATE);
        try {
            JSONObject allCameras = new JSONObject(sharedPreferences.getString("allCameraData", "{\"camData\":[]}"));
            JSONObject camera = new JSONObject();
            camera.put("camName", cameraData.getCameraName());
            camera.put("camIP", cameraData.getCameraIP());
            camera.put("camUsername", cameraData.getCameraUsername());
            camera.put("camPassword", cameraData.getCameraPassword());
            allCameras.getJSONArray("camData").put(camera);
            sharedPreferences.edit().putString("allCameraData", allCameras.toString()).commit();
        } catch (Exception e) {
            Log.e(TAG, "saveCamera() exception: " + e);
        }
    }
}
