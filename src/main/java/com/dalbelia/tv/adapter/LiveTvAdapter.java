package com.dalbelia.tv.adapter;

import android.content.Context;

import com.dalbelia.tv.model.MediaItem;

import java.util.List;

/** Grid cells of live TV channels: the channel's poster and its name, as the poster grid shows them. */
public class LiveTvAdapter extends PosterAdapter {

    public LiveTvAdapter(Context context, List<MediaItem> items) {
        super(context, items);
    }
}
