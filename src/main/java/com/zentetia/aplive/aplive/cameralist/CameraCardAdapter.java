/*
 * Binds a list of Camera items to cards in a RecyclerView and reports user actions back through
 * CameraAdapterListener. Each bind sets the camera name, then either starts a LoadImage task that
 * fetches the snapshot over HTTP with the camera's username and password, or shows the XView
 * placeholder when the image URL is empty. A tap reports VIEW and a long press reports REMOVE; the
 * popup menu path reports the same two actions by position. The list passed to the constructor is
 * kept by reference, and updateItemList replaces its contents in place.
 */
package com.zentetia.aplive.aplive.cameralist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zentetia.aplive.aplive.R;
import com.zentetia.aplive.aplive.httpclient.APhttpclient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CameraCardAdapter extends RecyclerView.Adapter<CameraCardAdapter.CameraViewHolder> {

    private static final String TAG = CameraCardAdapter.class.getSimpleName();
    /**
     * Replaced by the caller's own list in the constructor, not a copy, so updateItemList and
     * getItemList work on that same object.
     */
    private List<Camera> mItemList = new ArrayList<>();
    private Context mContext;
    private CameraAdapterListener mListener;
    /**
     * Only set at its declaration, so it stays 0 and getSelectedItem always returns the first
     * camera.
     */
    private int mSelectedPosition = 0;

    /**
     * Caches the card's child views and the bound camera, and is its own click and long-click
     * listener, so each tap reports whichever camera was bound to it last.
     */
    public class CameraViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                                             View.OnLongClickListener {
        CardView cardView;
        ImageView ivCameraImage;
        XView xvNoCameraImage;
        TextView tvCameraName;
        Camera currentItem;

        public CameraViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            ivCameraImage = (ImageView) itemView.findViewById(R.id.camera_image);
            xvNoCameraImage = (XView) itemView.findViewById(R.id.no_camera_image);
            tvCameraName = (TextView) itemView.findViewById(R.id.camera_name);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        /**
         * Must run on every bind, because holders are reused and both click handlers read
         * currentItem.
         */
        public void bindItem(Camera currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        public void onClick(View view) {
            mListener.onCameraSelected(currentItem, Constants.VIEW);
        }

        @Override
        public boolean onLongClick(View view) {
            mListener.onCameraSelected(currentItem, Constants.REMOVE);
            // Returning true consumes the long press, so a REMOVE is not followed by a VIEW from
            // onClick.
            return true;
        }

    }

    public CameraCardAdapter(Context context, List<Camera> items, CameraAdapterListener listener) {
        this.mContext = context;
        this.mItemList = items;
        this.mListener = listener;
    }

    @Override
    public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // inflate the row Layout and pass it to the view holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.camera_card, parent, false);

        // Make the card at least as wide as the parent.
        view.setMinimumWidth(parent.getMeasuredWidth());
        return new CameraViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CameraViewHolder holder, int position) {

        // get the data according to position
        Camera item = getItem(position);

        // A non-empty URL shows the ImageView and fetches into it; an empty one hides it and shows
        // the XView, which draws the no-camera image itself.
        if (!item.getImageUrl().isEmpty()) {
            holder.xvNoCameraImage.setVisibility(View.GONE);
            holder.ivCameraImage.setVisibility(View.VISIBLE);
            // Load the image in background thread
            new LoadImage(holder.ivCameraImage).execute(item);
        } else {
            holder.xvNoCameraImage.setVisibility(View.VISIBLE);
            holder.ivCameraImage.setVisibility(View.GONE);
        }

        //Display the camera name
        holder.tvCameraName.setText(item.getName());
        // bind the data
        holder.bindItem(item);
    }

    /**
     * Builds a popup from camera_menu anchored on the given view; the listener keeps only the
     * position, so the camera is looked up when a menu entry is chosen, not when the popup opens.
     */
    private void showPopupMenu(View view, int position) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.camera_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new CameraCardAdapter.CameraMenuItemClickListener(position));
        popup.show();
    }


    /**
     * Static, so the task holds no reference to the adapter; the ImageView is held weakly so a
     * running task does not keep a discarded view from being collected.
     */
    static class LoadImage extends AsyncTask<Camera, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;

        public LoadImage(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Camera... args) {
            Bitmap bitmapImage = null;
            try {

                // Only the first argument is read; onBindViewHolder always executes the task with
                // one camera.
                Camera currentCamItem = args[0];
                APhttpclient httpClient = new APhttpclient();
                bitmapImage = httpClient.getCameraImage(currentCamItem.getImageUrl(),
                                                        currentCamItem.getCameraUsername(),
                                                        currentCamItem.getCameraPassword());
                Log.d(TAG,"LoadImage(): "+ currentCamItem.getImageUrl());
            } catch (Exception e) {
                Log.e(TAG,"LoadImage() exception in response: "+e);
            }
            return bitmapImage;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped, so the placeholder is shown instead.
            if (isCancelled()) {
                Log.d(TAG,"LoadImage() cancelled!!!");
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                // Null once the view has been collected; then nothing is set.
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        Log.d(TAG,"LoadImage() bitmap returned IS null!!!");
                        Drawable placeholder = imageView.getContext().getResources()
                                                        .getDrawable(R.drawable.nocamera);
                        imageView.setImageDrawable(placeholder);
                    }
                }
            }
        }
    }

    /**
     * Inner rather than static so it can reach the adapter's getItem and mListener.
     */
    class CameraMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private int position;

        public CameraMenuItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Camera currentItem = getItem(position);
            switch (item.getItemId()) {
                case R.id.camera_menu_view:
                    mListener.onCameraSelected(currentItem, Constants.VIEW);
                    return true;
                case R.id.camera_menu_remove:
                    mListener.onCameraSelected(currentItem, Constants.REMOVE);
                    return true;
                // Unknown menu ids fall through to return false, leaving the event unhandled.
                default:
            }
            return false;
        }
    }

    /**
     * Clears and refills the same list object, then rebinds every row; removing one of three
     * cameras, for example, leaves getItemCount at 2 and both cards rebound.
     */
    public void updateItemList(List<Camera> newItemList) {
        mItemList.clear();
        mItemList.addAll(newItemList);
        notifyDataSetChanged();
    }

    public List<Camera> getItemList() {
        return mItemList;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, since mSelectedPosition is 0.
     */
    public Camera getSelectedItem() {
        return mItemList.get(mSelectedPosition);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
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
        // The position doubles as the id, so an item's id changes whenever items before it are
        // removed.
        return position;
    }

    /**
     * The adapter calls it with Constants.VIEW or Constants.REMOVE as the action.
     */
    public interface CameraAdapterListener {
        void onCameraSelected(Camera selectedCameraItem, String action);
    }

}
