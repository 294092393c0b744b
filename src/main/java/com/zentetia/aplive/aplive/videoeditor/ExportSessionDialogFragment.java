/*
 * Presents a full-height dialog listing cameras, lets the user tick some of them, and on OK hands
 * the ticked cameras together with a crop range to the target fragment. The list comes from a
 * CameraListPresenter built over the "cameraData" SharedPreferences. The presenter is made in
 * onCreateView and used in onViewCreated, so it must exist before the views are initialised.
 * Selection is read from the ExportSessionAdapter at the moment OK is pressed, not tracked by this
 * fragment.
 */
package com.zentetia.aplive.aplive.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.cameralist.Camera;
import com.zentetia.aplive.aplive.cameralist.CameraListContract;
import com.zentetia.aplive.aplive.cameralist.CameraListPresenter;

import java.util.ArrayList;

public class ExportSessionDialogFragment extends DialogFragment implements CameraListContract {

    private static final String TAG = "ExportSessionDialogFragment";

    private CameraListPresenter mCameraListPresenter;
    /**
     * Captured in onCreate and used to build the layout manager and the adapter.
     */
    private Context mContext;
    /**
     * Set through newInstance, kept in the arguments for a recreated dialog, and returned
     * unchanged on OK.
     */
    private long mCropStart;
    private long mCropEnd;

    public interface ExportSessionDialogFragmentListener {
        void onOkPressed(ArrayList<Camera> cameraList, long cropStart, long cropEnd);
    }

    public static ExportSessionDialogFragment newInstance(long cropStart, long cropEnd) {
        ExportSessionDialogFragment fragment = new ExportSessionDialogFragment();
        fragment.mCropStart = cropStart;
        fragment.mCropEnd = cropEnd;
        Bundle args = new Bundle();
        args.putLong("cropStart", cropStart);
        args.putLong("cropEnd", cropEnd);
        fragment.setArguments(args);
        return fragment;
    }

    public ExportSessionDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mCropStart = getArguments().getLong("cropStart");
        mCropEnd = getArguments().getLong("cropEnd");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_export_session, container, false);

        // Must happen here, before onViewCreated, because initialiseCameraList reads the camera
        // list from the presenter.
        initialisePresenter();

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Don't show dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Make dialog background transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initialiseViews(v);
    }

    @Override
    public void onResume() {
        // Applied in onResume, once the dialog window exists, so the dialog spans the screen
        // height but is only as wide as its content. The attributes object is the window's
        // WindowManager.LayoutParams, which makes the cast below valid.
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Set dialog size at runtime
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }

    private void initialisePresenter() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("cameraData", Context.MODE_PRIVATE);
        mCameraListPresenter = new CameraListPresenter(this, sharedPref);
    }

    private void initialiseViews(View v) {
        RecyclerView cameraList = (RecyclerView) v.findViewById(R.id.camera_list);
        Button cancel = (Button) v.findViewById(R.id.cancel_button);
        Button ok = (Button) v.findViewById(R.id.ok_button);

        initialiseCameraList(cameraList);

        cancel.setOnClickListener(cancelButtonClick);
        ok.setOnClickListener(okButtonClick);
    }

    private void initialiseCameraList(RecyclerView cameraList) {
        ArrayList<Camera> dataList = mCameraListPresenter.getCameraItemList();

        cameraList.setLayoutManager(new LinearLayoutManager(mContext));
        // Selection is toggled by the adapter's own row listener; this callback does nothing.
        cameraList.setAdapter(new ExportSessionAdapter(mContext, dataList, new ExportSessionAdapter.ExportSessionAdapterListener() {
            @Override
            public void onCameraSelected(Camera camera) {

            }
        }));
    }

    private View.OnClickListener cancelButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener okButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter is fetched back from the RecyclerView rather than a field, and its
            // selected cameras are copied into a new ArrayList to match the listener's signature.
            // The target fragment must implement ExportSessionDialogFragmentListener, or the cast
            // throws ClassCastException.
            RecyclerView cameraList = (RecyclerView) getView().findViewById(R.id.camera_list);
            ArrayList<Camera> list = new ArrayList<>(((ExportSessionAdapter) cameraList.getAdapter()).getSelectedItemList());
            ((ExportSessionDialogFragmentListener) getTargetFragment()).onOkPressed(list, mCropStart, mCropEnd);
            dismiss();
        }
    };

    @Override
    public void showRemoveCameraDialog(Camera camera) {

    }
}
