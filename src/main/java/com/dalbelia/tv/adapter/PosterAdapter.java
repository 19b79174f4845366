/*
 * Binds a list of media items to grid cells inflated from the poster layout, setting each cell's
 * title and handing its image URL to a Volley image loader. Each adapter builds its own request
 * queue and image loader, backed by an in-memory LRU cache of bitmaps keyed by URL that all cells
 * bound by this adapter share.
 */
package com.dalbelia.tv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.dalbelia.tv.R;
import com.dalbelia.tv.model.MediaItem;

import java.util.List;

/** Grid cells of posters: the item's image, loaded from its URL, and its title. */
public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.Holder> {

    private final Context context;
    private final List<MediaItem> items;
    private final ImageLoader imageLoader;

    public PosterAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show once the adapter is
        // notified of them.
        this.items = items;
        // sizeOf isn't overridden, so the cache counts entries: at most 30 bitmaps are kept, and
        // the least recently used is evicted first.
        final LruCache<String, Bitmap> cache = new LruCache<>(30);
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_poster, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // position comes from RecyclerView and stays below getItemCount, which is the list's size.
        MediaItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.image.setImageUrl(item.getImageUrl(), imageLoader);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final TextView title;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
        }
    }
}
