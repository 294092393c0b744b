/*
 * Shows a list of Camera objects as rows with a checkbox icon and lets the user toggle which ones
 * are selected. The selection lives on the Camera objects themselves via setSelected, so
 * getSelectedItemList reads it straight back from the same list the adapter displays. A tap on the
 * row flips the flag and rebinds every row to redraw the icon, while a click on the holder's item
 * view reports the bound camera to the listener.
 */
package com.zentetia.aplive.aplive.videoeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.cameralist.Camera;

import java.util.ArrayList;
import java.util.List;

public class ExportSessionAdapter extends RecyclerView.Adapter<ExportSessionAdapter.ExportSessionViewHolder> {

    private static final String TAG = "CameraCardAdapter";

    private Context mContext;
    /**
     * Replaced by the list passed to the constructor, so the adapter shares that list with its
     * caller and updateItemList changes the caller's list in place.
     */
    private List<Camera> mItemList = new ArrayList<>();

    private ExportSessionAdapterListener mListener;

    public interface ExportSessionAdapterListener {
        void onCameraSelected(Camera camera);
    }

    public ExportSessionAdapter(Context context, List<Camera> itemList, ExportSessionAdapterListener listener) {
        mContext = context;
        mItemList = itemList;
        mListener = listener;
    }

    @Override
    public ExportSessionAdapter.ExportSessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.export_session_row, parent, false);
        // Stretches each row to at least the width the RecyclerView was measured at.
        v.setMinimumWidth(parent.getMeasuredWidth());
        return new ExportSessionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExportSessionAdapter.ExportSessionViewHolder holder, final int position) {
        final Camera currentItem = getItem(position);

        holder.tvCameraName.setText(currentItem.getName());

        holder.llRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored on the Camera, not the holder, so it survives row recycling;
                // notifyDataSetChanged then re-runs onBindViewHolder to draw the new state.
                if (currentItem.getSelected()) {
                    currentItem.setSelected(false);
                } else {
                    currentItem.setSelected(true);
                }
                notifyDataSetChanged();
            }
        });

        // Both branches set the row and icon explicitly because a recycled holder may still show
        // the previous item's state.
        if (currentItem.getSelected()) {
            holder.llRow.setSelected(true);
            holder.ivCheckbox.setImageResource(R.mipmap.ic_export_selection_on);
        } else {
            holder.llRow.setSelected(false);
            holder.ivCheckbox.setImageResource(R.mipmap.ic_export_selection_off);
        }

        holder.bindItem(currentItem);
    }

    public void updateItemList(List list) {
        mItemList.clear();
        mItemList.addAll(list);
        notifyDataSetChanged();
    }

    public List<Camera> getItemList() {
        return mItemList;
    }

    public List<Camera> getSelectedItemList() {
        List<Camera> selectedList = new ArrayList<>();

        for (Camera camera : getItemList()) {
            if (camera.getSelected()) {
                selectedList.add(camera);
            }
        }
        return selectedList;
    }

    public Camera getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    public class ExportSessionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout llRow;
        TextView tvCameraName;
        ImageView ivCheckbox;
        /**
         * Reassigned by bindItem on each bind so onClick reports the camera currently shown rather
         * than the one the holder was first bound to.
         */
        Camera currentItem;

        public ExportSessionViewHolder(View itemView) {
            super(itemView);
            llRow = (LinearLayout) itemView.findViewById(R.id.row);
            tvCameraName = (TextView) itemView.findViewById(R.id.camera_name);
            ivCheckbox = (ImageView) itemView.findViewById(R.id.checkbox);

            itemView.setOnClickListener(this);
        }

        public void bindItem(Camera currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        public void onClick(View view) {
            mListener.onCameraSelected(currentItem);
        }
    }
}
