/*
 * Binds a list of VideoItem objects to views inflated from one layout, filling title, an optional
 * date and a thumbnail per position. Inflated views are reused through convertView, so each bind
 * rewrites the title, date and thumbnail rather than relying on what the view held before.
 * Thumbnails load asynchronously through an ImageLoader owned by the adapter, and VideoGridAdapter
 * reuses all of this with a cell layout that has no date view.
 */
package com.seldaro.wimpisfununofficial.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.wimpisfununofficial.R;
import com.seldaro.wimpisfununofficial.images.ImageLoader;
import com.seldaro.wimpisfununofficial.models.VideoItem;

import java.util.ArrayList;

/**
 * Shows a row per video: thumbnail, title and date. Each item is the VideoItem itself.
 */
public class VideoListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<VideoItem> videos;
    private final ImageLoader imageLoader;
    private final int layout;

    public VideoListAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this(activity, videos, R.layout.video_row);
    }

    /**
     * The layout holds a "thumbnail" and a "title" view, and may hold a "date" view.
     */
    protected VideoListAdapter(Activity activity, ArrayList<VideoItem> videos, int layout) {
        this.activity = activity;
        // The caller's list is kept by reference, not copied, so later changes to it show up here,
        // and getCount and getView read it directly.
        this.videos = videos;
        this.layout = layout;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check: a position outside the list throws IndexOutOfBoundsException
        // from ArrayList.
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same video gets a different id if the list is
        // reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The view is inflated with attachToRoot false, since the AdapterView attaches the
            // returned view itself.
            view = activity.getLayoutInflater().inflate(layout, parent, false);
        }
        VideoItem video = videos.get(position);
        ((TextView) view.findViewById(R.id.title)).setText(video.getTitle());
        TextView date = (TextView) view.findViewById(R.id.date);
        // A layout without a date view, such as the grid cell, gives null here and only the date
        // is skipped.
        if (date != null) {
            date.setText(video.getCreateDate());
        }
        // displayImage clears the old drawable and tags the view with the new URL, so a reused row
        // never keeps the previous video's thumbnail.
        imageLoader.displayImage(video.getThumbnail(), (ImageView) view.findViewById(R.id.thumbnail));
        return view;
    }
}
