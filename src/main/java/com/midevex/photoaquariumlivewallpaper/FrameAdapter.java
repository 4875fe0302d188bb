package com.midevex.photoaquariumlivewallpaper;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows the frames in NewSettings' horizontal list, the one at NewSettings.selectedFrameIndex on
 * a highlighted background. Taps are handled by NewSettings' RecyclerTouchListener.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {
    private static final int SELECTED_COLOR = 0xFFFFC107;

    private final Context context;
    private final int[] frames;
    private final int itemWidth, itemHeight;

    public FrameAdapter(Context context, int[] frames, int screenWidth, int screenHeight) {
        this.context = context;
        this.frames = frames;
        // Three frames fit across the screen, each within the list's third of the screen height.
        itemWidth = screenWidth / 3;
        itemHeight = screenHeight / 4;
    }

    @Override
    public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = itemWidth / 20;
        image.setPadding(padding, padding, padding, padding);
        return new FrameHolder(image);
    }

    @Override
    public void onBindViewHolder(FrameHolder holder, int position) {
        holder.image.setImageResource(frames[position]);
        holder.image.setBackgroundColor(position == NewSettings.selectedFrameIndex ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return frames.length;
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        FrameHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
