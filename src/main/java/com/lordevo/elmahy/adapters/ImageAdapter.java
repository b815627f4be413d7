/*
 * Shows a list of Bitmaps in RecyclerView rows, each with the image and a delete icon. A click on
 * the delete icon is passed to an IRemoveClickListener together with the row's current adapter
 * position and this adapter's TAG, so one listener can serve several adapters and tell them apart.
 * notifyData swaps in a new list and redraws every row.
 */
package com.lordevo.elmahy.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.listeners.IRemoveClickListener;

import java.util.ArrayList;

public class ImageAdapter
        extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    ArrayList<Bitmap> list;
    int mLastPosition = 0;
    /**
     * Returned unchanged with each remove click so the listener knows which adapter the click came
     * from.
     */
    String TAG;
    private IRemoveClickListener mListner;

    /**
     * Sets only the list; mListner and TAG keep their default null.
     */
    public ImageAdapter(ArrayList<Bitmap> List) {
        this.list = List;
    }

    /**
     * Used when rows must report delete clicks; the listener and TAG are fixed for the adapter's
     * lifetime.
     */
    public ImageAdapter(ArrayList<Bitmap> List, IRemoveClickListener mListner, String TAG) {
        this.list = List;
        this.mListner = mListner;
        this.TAG = TAG;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        Bitmap bitmap = list.get(position);
        holder.image.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swaps the stored reference and redraws every row; the log line records the new list size.
     */
    public void notifyData(ArrayList<Bitmap> list) {
        Log.d("notifyData ", list.size() + "");

        this.list = list;
        notifyDataSetChanged();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;

        public ImageViewHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_image);
            delete = itemView.findViewById(R.id.img_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not at bind time, so it
                    // reflects earlier removals; RecyclerView returns NO_POSITION (-1) if the row
                    // is not bound or an update is pending.
                    mListner.OnRemoveClick(getAdapterPosition(), TAG);
                }
            });

        }
    }
}
