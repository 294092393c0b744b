/*
 * Shows the saved cameras as cards in a six-column grid and turns card actions into navigation or
 * removal. The root view is inflated once and handed back on later onCreateView calls, and
 * mHasInitializedRootView lets only the first onViewCreated build the presenter and adapter. A
 * VIEW action opens a VideoEditorFragment for the camera's IP through the host listener; a REMOVE
 * action goes to the presenter, which calls back showRemoveCameraDialog, where OK writes the
 * shorter list to preferences and reloads the adapter. The host activity must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.zentetia.aplive.aplive.cameralist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.main.BaseFragment;
import com.zentetia.aplive.aplive.videoeditor.VideoEditorFragment;

import java.util.ArrayList;

/**
 * Activities that contain this fragment must implement the
 * {@link BaseFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CameraListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CameraListFragment extends BaseFragment implements CameraListContract {

    private static final String TAG = CameraListFragment.class.getSimpleName();
    /**
     * Created once in initialiseCameraList; both the timer and the dialog's OK handler reload it
     * from preferences.
     */
    CameraCardAdapter cameraCardAdapter = null;
    boolean mIsRefreshed;
    /**
     * Set by the first onViewCreated so that later view recreations reuse the existing presenter
     * and adapter instead of building new ones.
     */
    public boolean mHasInitializedRootView = false;
    private View mRootView;
    private CameraListPresenter mCameraListPresenter;
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    /**
     * Kept so the dialog buttons and onDestroyView can dismiss the current remove dialog; each
     * showRemoveCameraDialog call replaces it.
     */
    private AlertDialog mAlertDialog;

    public CameraListFragment() {
        // Required empty public constructor
    }

    public static CameraListFragment newInstance() {
        CameraListFragment fragment = new CameraListFragment();
        Log.d(TAG,"newInstance() called!!!");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate() called!!!");
        mContext = getContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume() called!!!");
    }

    /**
     * Returns the same root view for the fragment's whole life; savedInstanceState and the
     * container are only used to detach it on reuse.
     */
    public View getPersistentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState, int layoutResId) {

        if (mRootView == null) {
            // Inflated without a parent; the fragment manager attaches it to the container
            // afterwards.
            mRootView = inflater.inflate(layoutResId, null);
            Log.d(TAG,"getPersistentView() mRootView null so inflate!!!");
        } else {
            // A view can have only one parent, so the kept view is removed from the container
            // before it is returned and added again.
            container.removeView(mRootView);
       }
        return mRootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return getPersistentView(inflater, container, savedInstanceState, R.layout.fragment_camera_list);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreated() called!!!");
        // Skips rebuilding when the persistent view is handed back after onDestroyView, since its
        // RecyclerView already has the adapter.
        if (!mHasInitializedRootView) {
            mHasInitializedRootView = true;
            initialisePresenter();
            initialiseViews(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG,"onAttach() called!!!");
        // Checked here so a wrong host fails when it attaches rather than on the first VIEW tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        Log.d(TAG,"onDestroyView() called!!!");
        // the remove dialog belongs to this screen's window
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.d(TAG,"onDestroy() called!!!");
        mListener = null;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        Log.d(TAG,"onDetach() called!!!");
        mListener = null;
    }

    private void initialisePresenter() {
        Activity thisActivity = getActivity();
        // The private "cameraData" preferences file is where the presenter reads and writes the
        // camera JSON.
        SharedPreferences cameraSharedPrefs = thisActivity.getSharedPreferences("cameraData", Context.MODE_PRIVATE);
        mCameraListPresenter = new CameraListPresenter(this, cameraSharedPrefs);
    }

    private void initialiseViews(View inflatedView) {
        RecyclerView cameraList = (RecyclerView) inflatedView.findViewById(R.id.camera_list);
        initialiseCameraList(cameraList);
    }

    private void initialiseCameraList(RecyclerView cameraList) {

        // Read once from preferences; the adapter keeps this list object and later refreshes
        // refill it in place.
        ArrayList<Camera> itemList = mCameraListPresenter.getCameraItemList();

        int spanCount = 6; // 6 columns
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, spanCount);
        cameraList.setLayoutManager(layoutManager);

        cameraCardAdapter = new CameraCardAdapter(mContext, itemList,
            new CameraCardAdapter.CameraAdapterListener() {
                @Override
                public void onCameraSelected(final Camera selectedCamera, String action) {
                    switch (action) {
                        case Constants.REMOVE:
                            // Only shows the confirm dialog; nothing is removed until its OK
                            // button is pressed.
                            mCameraListPresenter.removeCameraSelected(selectedCamera);
                            // refresh the list after the removal had time to be confirmed
                            new CountDownTimer(2000L, 1000L) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // not used
                                }
                                @Override
                                public void onFinish() {
                                    cameraCardAdapter.updateItemList(mCameraListPresenter.getCameraItemList());
                                }
                            }.start();

                            break;
                        case Constants.VIEW:
                            Log.d("AppDebug", "View pressed");
                            // The editor is created from the camera IP alone.
                            VideoEditorFragment fragment = VideoEditorFragment.newInstance(selectedCamera.getCameraIP());
                            mListener.gotoFragment(fragment, "VideoEditorFragment");
                            // Right after navigating, this pops the top entry of the activity's
                            // framework fragment back stack.
                            getActivity().getFragmentManager().popBackStack();
                            break;
                        default:
                    }
                }
            }
        );

        cameraList.setAdapter(cameraCardAdapter);

    }

    @Override
    public void showRemoveCameraDialog(final Camera selectedCamera) {
        Log.d(TAG,"showRemoveCameraDialog() entered!!!");

        // Built on the activity; the message takes the camera name and IP as its two format
        // arguments.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(
                getString(R.string.camera_list_remove_message, selectedCamera.getName(),selectedCamera.getCameraIP()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Writes the shortened list to preferences and shows it, however long
                        // the user took to confirm.
                        mCameraListPresenter.confirmedRemoveButtonClick(selectedCamera);
                        cameraCardAdapter.updateItemList(mCameraListPresenter.getCameraItemList());
                        mAlertDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mAlertDialog.dismiss();
                    }
                });

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

}
