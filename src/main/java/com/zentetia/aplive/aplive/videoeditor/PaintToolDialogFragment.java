/*
 * Shows a paint-tool dialog with sliders for pen width and opacity, a colour button, and reset, OK
 * and cancel buttons, and passes each user action to a PaintToolPresenter. The presenter is given
 * this fragment as its PaintToolContract, whose methods here redraw labels, slider ranges and the
 * colour swatch, or send the final pen settings to the target fragment. Setup order matters: the
 * presenter is made in onCreateView, the views and listeners are wired in onViewCreated, and only
 * then is setDefaults called.
 */
package com.zentetia.aplive.aplive.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zentetia.aplive.aplive.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PaintToolDialogFragment extends DialogFragment implements PaintToolContract {

    private static final String TAG = "PaintToolDialogFragment";

    private TextView mPenWidthValue;
    private TextView mPenOpacityValue;
    private SeekBar mPenWidthSeekbar;
    private SeekBar mPenOpacitySeekbar;
    private Button mColourButton;

    private PaintToolPresenter mPaintToolPresenter;

    /**
     * Set only by newInstance and handed to the presenter together with the "cameraData"
     * preferences.
     */
    private String mCameraIp;

    public interface PaintToolDialogFragmentListener {
        void onOkPressed(int penWidth, int penColour, int penOpacity);
    }

    public static PaintToolDialogFragment newInstance(String cameraIp) {
        PaintToolDialogFragment fragment = new PaintToolDialogFragment();
        fragment.mCameraIp = cameraIp;
        return fragment;
    }

    public PaintToolDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_paint_tool, container, false);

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
        // Runs after initialiseViews so any contract method it reaches finds its view fields set.
        // Because the seekbar listeners are already attached, any setProgress done while applying
        // defaults also fires onProgressChanged and reaches the presenter.
        mPaintToolPresenter.setDefaults();
    }

    @Override
    public void onResume() {
        // Applied in onResume, once the dialog window exists: full screen height, width fitted to
        // the content.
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
        mPaintToolPresenter = new PaintToolPresenter(this, sharedPref, mCameraIp);
    }

    private void initialiseViews(View v) {
        mPenWidthValue = (TextView) v.findViewById(R.id.pen_width_value);
        mPenOpacityValue = (TextView) v.findViewById(R.id.pen_opacity_value);
        mPenWidthSeekbar = (SeekBar) v.findViewById(R.id.pen_width_seekbar);
        mPenOpacitySeekbar = (SeekBar) v.findViewById(R.id.pen_opacity_seekbar);
        mColourButton = (Button) v.findViewById(R.id.pen_colour_button);
        Button reset = (Button) v.findViewById(R.id.reset_button);
        Button ok = (Button) v.findViewById(R.id.ok_button);
        Button cancel = (Button) v.findViewById(R.id.cancel_button);

        mPenWidthSeekbar.setOnSeekBarChangeListener(penWidthSeekbar);
        mPenOpacitySeekbar.setOnSeekBarChangeListener(penOpacitySeekbar);

        mColourButton.setOnClickListener(penColourButtonClick);
        reset.setOnClickListener(resetButtonClick);
        ok.setOnClickListener(okButtonClick);
        cancel.setOnClickListener(cancelButtonClick);
    }

    @Override
    public void updateDefaultRanges(int maxPenWidth, int maxPenOpacity) {
        // Ranges must be applied before updateDefaultValues, since SeekBar clamps setProgress to
        // the current max; with the default max of 100, a progress of 150 would be stored as 100.
        mPenWidthSeekbar.setMax(maxPenWidth);
        mPenOpacitySeekbar.setMax(maxPenOpacity);
    }

    @Override
    public void updateDefaultValues(int defaultPenWidthProgress, int defaultPenWidthValue, int defaultPenColour, int defaultPenOpacityProgress) {
        mPenWidthSeekbar.setProgress(defaultPenWidthProgress);
        // Width has separate progress and display values, so the slider position and the shown
        // number may differ, whereas opacity shows its progress value directly.
        mPenWidthValue.setText(String.format(getString(R.string.paint_tool_pen_width_value), defaultPenWidthValue));
        mColourButton.setBackgroundColor(defaultPenColour);
        mPenOpacityValue.setText(String.format(getString(R.string.paint_tool_pen_opacity_value), defaultPenOpacityProgress));
        mPenOpacitySeekbar.setProgress(defaultPenOpacityProgress);
    }

    @Override
    public void updatePenWidth(int penWidth) {
        mPenWidthValue.setText(String.format(getString(R.string.paint_tool_pen_width_value), penWidth));
    }

    @Override
    public void updatePenColour(int penColour) {
        mColourButton.setBackgroundColor(penColour);
    }

    @Override
    public void updatePenOpacity(int penOpacity) {
        mPenOpacityValue.setText(String.format(getString(R.string.paint_tool_pen_opacity_value), penOpacity));
    }

    @Override
    public void returnValuesToParent(int penWidth, int penColour, int penOpacity) {
        ((PaintToolDialogFragmentListener) getTargetFragment()).onOkPressed(penWidth, penColour, penOpacity);
        dismiss();
    }

    @Override
    public void openColourPicker(int initialColour) {
        // The chosen colour goes to the presenter rather than straight to the swatch, and
        // cancelling leaves the current colour unchanged.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), initialColour, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                mPaintToolPresenter.penColourChanged(color);
            }
        });
        dialog.show();
    }

    private SeekBar.OnSeekBarChangeListener penWidthSeekbar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also fires for setProgress calls made in code, with fromUser false, so values set
            // programmatically pass through the presenter too.
            mPaintToolPresenter.penWidthChanged(progress);
            Log.d(TAG, "penWidthSeekbar() penWidthChanged: " + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private SeekBar.OnSeekBarChangeListener penOpacitySeekbar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mPaintToolPresenter.penOpacityChanged(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private View.OnClickListener penColourButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPaintToolPresenter.colourButtonPressed();
        }
    };

    private View.OnClickListener resetButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPaintToolPresenter.resetDefaultValues();
        }
    };

    private View.OnClickListener okButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPaintToolPresenter.okButtonPressed();
        }
    };

    private View.OnClickListener cancelButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the dialog without calling the target fragment.
            dismiss();
        }
    };
}
