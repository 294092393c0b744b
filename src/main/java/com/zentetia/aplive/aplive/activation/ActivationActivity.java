/*
 * Checks whether this device holds a license before it opens MainActivity, and shows a blocking
 * progress dialog while it checks. After a three-second delay, onCreate starts a thirty-second
 * watchdog timer and calls checkLicense. checkLicense either accepts an unexpired expiry time
 * stored in the "aplive" preferences or posts the device ID and product type to a licensing server
 * on a background thread. parseJSON turns the server reply into either a no-license alert or a
 * stored expiry time followed by MainActivity. The dialog and the watchdog are shared fields: each
 * path that completes cancels the timer and dismisses the dialog, and if the timer runs out first
 * it dismisses the dialog and shows a timeout alert offering to share the device ID.
 */
package com.zentetia.aplive.aplive.activation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zentetia.aplive.aplive.DeviceIdUtil;
import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.httpclient.APhttpclient;
import com.zentetia.aplive.aplive.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ActivationActivity extends AppCompatActivity {
    private static final String TAG = "ActivationActivity";
    /**
     * The thirty-second watchdog, started just before checkLicense and kept so that a finished
     * check can cancel it before it shows the timeout alert.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * The non-cancelable dialog shown during validation; each showProgressDialog call replaces it,
     * and dismissProgressDialog closes it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        setupUI();

        //Show Progress Dialog
        showProgressDialog("Validating License","Please wait while we validate your license.");

        //Create 3 second timer
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Do nothing
            }

            @Override
            public void onFinish() {
                //Start 30 second timer
                startCountDownTimer();

                //Automatically check license status
                checkLicense();
            }
        }.start();
    }



    //Assign device ID string
    private String getDeviceID(){
        //Get Device ID
        String deviceID = DeviceIdUtil.getDeviceId(this);
        Log.d(TAG,"Device Id: "+deviceID);

        //check ID is not null
        if(deviceID == null){
            // Substitutes "Unknown" so the log, alerts, shared text and JSON request never carry
            // null; each call asks DeviceIdUtil again rather than caching.
            deviceID = "Unknown";
        }

        return deviceID;
    }

    /**
     * Creates a new dialog on each call and overwrites progressDialog, so only the latest one can
     * be dismissed later; setCancelable(false) stops the back button from closing it while
     * validation runs.
     */
    private void showProgressDialog(String title, String message){
        //Show Progress Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The null and isShowing checks let the watchdog, the unexpired path and the worker's finally
     * block all call this, in any order, without acting on a missing or closed dialog.
     */
    private void dismissProgressDialog(){
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.cancel();
            }
        }
    }

    //Start 30 second timer for when license validation response is too slow
    private void startCountDownTimer(){
        //Start Count down timer
        mCountDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long l) {
                //Do nothing
            }

            // Reached only if no completion path cancelled the timer within 30 seconds; the alert
            // enables Share so the user can send the device ID.
            @Override
            public void onFinish() {
                //Dismiss Progress Dialog
                dismissProgressDialog();

                //Show Alert Dialog with error message
                showAlertDialog("Failed to Activate License", "Please make sure you are connected to the Internet or contact Acme Software for support and quote the following serial ID: \n"+getDeviceID(),true);

            }
        }.start();
    }

    /**
     * Cancelling keeps onFinish from showing the timeout alert; the null check covers a call made
     * before the watchdog exists.
     */
    private void stopCountDownTimer(){
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    /**
     * Builds a non-cancelable alert whose OK button finishes the activity; with showShareOption
     * true it also adds a Share button that sends the device ID as plain text and then finishes
     * too.
     */
    private void showAlertDialog(String title, String message, boolean showShareOption){
        //Show Alert Dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(ActivationActivity.this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);

        if(showShareOption) {
            alert.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //Show share select screen
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String msg = getDeviceID();
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Device ID");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    // createChooser asks the user which app receives the ACTION_SEND text instead
                    // of going straight to a default handler.
                    startActivity(Intent.createChooser(sendIntent, "Share using"));

                    //Finish Activity
                    finish();
                }
            });
        }

        // Negative button closes the dialog and this activity
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                //Close this activity
                finish();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Picks a path from the stored expiry time in milliseconds. 0, the getLong default, means
     * nothing is stored, so a license is requested. A positive remaining time opens MainActivity
     * directly, and otherwise the server is asked again. Example: an expiry of 1,000,000 ms and a
     * current time of 400,000 ms leave 600,000 ms, so no network call is made.
     */
    private void checkLicense(){
        final SharedPreferences sp = getSharedPreferences("aplive",MODE_PRIVATE);
        long expiryDateL = sp.getLong("expiryDate",0);

        if(expiryDateL != 0){
            //Check license time remaining
            long remaining = expiryDateL-System.currentTimeMillis();

            if(remaining > 0){
                Log.d(TAG,"Still time left");
                //Stop timer
                stopCountDownTimer();
                //Dismiss progress dialog
                dismissProgressDialog();
                //Launch main activity
                startActivity(new Intent(ActivationActivity.this,MainActivity.class));
                finish();
            }else{
                Log.d(TAG,"License expired");
                // Network I/O runs on a new thread so the main thread is not blocked; UI work
                // inside goes back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            APhttpclient phttpclient = new APhttpclient();
                            JSONObject json_data = new JSONObject();

                            Log.d(TAG,"Build: "+getDeviceID());

                            json_data.put("deviceId", getDeviceID());
                            json_data.put("productType", "AP Live");

                            // Called synchronously on the worker thread, so parseJSON runs only
                            // after a reply string has been returned.
                            String resp = phttpclient.postHttp("https://licensing.example/checklicense.php", json_data.toString());
                            Log.d(TAG,"Response: "+resp);

                            //Parse resp
                            parseJSON(resp);
                        }catch (Exception e){
                            // Catches failures from building or posting the request; parseJSON
                            // catches its own exceptions, so parse errors never reach this block.
                            Log.d(TAG, "Exception in checkLicense: "+e.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Show alert dialog
                                    showAlertDialog("Failed to connect to the server.","Please make sure you have a valid internet connection.", false);
                                }
                            });
                        }finally {
                            // The finally block runs after both success and failure, and it posts
                            // the timer cancel and dialog dismiss to the UI thread, where the
                            // dialog must be handled.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Stop timer
                                    stopCountDownTimer();
                                    //Dismiss progress dialog
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                }).start();
            }
        }else{
            //Check for license. Perform network operation in a separate thread
            Log.d(TAG,"Checking for new license");
            // Sends the same request as the expired-license branch, used when no expiry time has
            // been stored yet.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        APhttpclient phttpclient = new APhttpclient();
                        JSONObject json_data = new JSONObject();

                        Log.d(TAG,"Build: "+getDeviceID());

                        json_data.put("deviceId", getDeviceID());
                        json_data.put("productType", "AP Live");

                        String resp = phttpclient.postHttp("https://licensing.example/checklicense.php", json_data.toString());
                        Log.d(TAG,"Response: "+resp);

                        //Parse resp
                        parseJSON(resp);

                    }catch (Exception e){
                        Log.d(TAG, "Exception in checkLicense: "+e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Show alert dialog
                                showAlertDialog("Failed to connect to the server.","Please make sure you have a valid internet connection.", false);
                            }
                        });
                    }finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Stop timer
                                stopCountDownTimer();
                                //Dismiss progress dialog
                                dismissProgressDialog();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Expects a JSON object with a "result" field. "Failed" or "Not found", in any letter case,
     * shows the share-enabled no-license alert. Any other value requires an "ExpiryDate" field in
     * dd-MM-yyyy form. It runs on the worker thread, which is why the alert is posted with
     * runOnUiThread.
     */
    private void parseJSON(String respString) {
        try{
            JSONObject json = new JSONObject(respString);
            String result = json.getString("result");
            Log.d(TAG,"Result: "+result);

            if(result.equalsIgnoreCase("Failed") || result.equalsIgnoreCase("Not found")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Show alert dialog
                        showAlertDialog("No valid license found","Please contact Acme Software and quote the following serial ID: \n"+getDeviceID(), true);
                    }
                });
            }else{
                //SharedPrefs
                SharedPreferences sp = getSharedPreferences("aplive",MODE_PRIVATE);

                //Parse expiry date
                String dateString = json.getString("ExpiryDate");
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                // Appending 23:59:59 makes the license last through the whole expiry day, read in
                // the device's default time zone, since the formatter needs both date and time
                // parts.
                Date d = formatter.parse(dateString+" 23:59:59");
                // Stored in milliseconds under the key that checkLicense reads, so later launches
                // skip the server until that moment passes; apply writes in the background.
                sp.edit().putLong("expiryDate",d.getTime()).apply();
                //Launch main activity
                startActivity(new Intent(ActivationActivity.this,MainActivity.class));
                finish();
            }
        }catch (Exception e){
            // A malformed reply, a missing field or an unparsable date is only logged; the
            // caller's finally block still cancels the timer and dismisses the dialog.
            Log.d(TAG, "Parsing JSON: "+e.toString());
        }
    }

    /**
     * Starts MainActivity while leaving this activity in place.
     */
    private View.OnClickListener okButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Launch main activity
            Intent i = new Intent(ActivationActivity.this, MainActivity.class);
            startActivity(i);
        }
    };

    private View.OnClickListener cancelButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //No action
        }
    };

    /**
     * Must run after setContentView, because findViewById looks the buttons up in that layout.
     */
    private void setupUI(){
        //UI
        Button okButton = findViewById(R.id.ok_button);
        Button cancelButton = findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(cancelButtonClick);
        okButton.setOnClickListener(okButtonClick);

        customiseStatusBar();
    }

    // update the status bar colour to match our color scheme
    private void customiseStatusBar() {
        // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, which the next two calls arrange.
        Window window = getWindow();

        // draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // update the status bar background color
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
    }
}
