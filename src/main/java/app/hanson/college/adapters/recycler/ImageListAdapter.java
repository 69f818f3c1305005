/*
 * Shows one ImageView per list entry and loads each with Glide. The image URL is a fixed storage
 * prefix followed by the entry's text. It is created per card by AnnouncementAdapter, and the item
 * count follows the list size, with null counting as zero.
 */
package app.hanson.college.adapters.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.hanson.college.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    /**
     * Raw list; each element is turned into text by string concatenation when bound.
     */
    private ArrayList imageUrls;
    private Context context;

    public ImageListAdapter(Context context, ArrayList imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getItemCount() {
        return imageUrls==null? 0 : imageUrls.size();
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        Glide.with(context).load("https://college.example/storage" + imageUrls.get(position)).into(holder.imageView);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder inflates empty_image_view and keeps its imageView child.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.empty_image_view, parent, false);
        return new ImageViewHolder(v);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
