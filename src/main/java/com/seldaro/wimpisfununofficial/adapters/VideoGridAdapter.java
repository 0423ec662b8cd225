package com.seldaro.wimpisfununofficial.adapters;

import android.app.Activity;

import com.seldaro.wimpisfununofficial.R;
import com.seldaro.wimpisfununofficial.models.VideoItem;

import java.util.ArrayList;

/**
 * Shows a grid cell per video: thumbnail and title.
 */
public class VideoGridAdapter extends VideoListAdapter {

    public VideoGridAdapter(Activity activity, ArrayList<VideoItem> videos) {
        super(activity, videos, R.layout.video_cell);
    }
}
