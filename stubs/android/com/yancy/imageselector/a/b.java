// Stand-in for the yancy image selector's image grid adapter (not served by any registry): an optional camera tile, then the images.
package com.yancy.imageselector.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yancy.imageselector.ImageConfig;

import java.util.ArrayList;
import java.util.List;

public class b extends BaseAdapter {

    private final Context context;
    private final List<com.yancy.imageselector.b.b> images;
    private final ImageConfig config;
    private final List<String> selected = new ArrayList<>();
    private boolean showCamera;
    private boolean showIndicator = true;
    private int itemSize;

    public b(Context context, List<com.yancy.imageselector.b.b> images, ImageConfig config) {
        this.context = context;
        this.images = images;
        this.config = config;
    }

    /** Shows the camera tile at position 0. */
    public void b(boolean show) {
        showCamera = show;
        notifyDataSetChanged();
    }

    /** Shows the selection mark on each image. */
    public void a(boolean show) {
        showIndicator = show;
    }

    /** The camera tile is shown. */
    public boolean a() {
        return showCamera;
    }

    /** Sets the tile size in pixels. */
    public void a(int size) {
        itemSize = size;
        notifyDataSetChanged();
    }

    /** Marks these paths selected. */
    public void a(ArrayList<String> paths) {
        selected.clear();
        selected.addAll(paths);
        notifyDataSetChanged();
    }

    /** Toggles the image's selection. */
    public void a(com.yancy.imageselector.b.b image) {
        if (!selected.remove(image.a)) {
            selected.add(image.a);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public com.yancy.imageselector.b.b getItem(int i) {
        if (showCamera) {
            return i == 0 ? null : images.get(i - 1);
        }
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        return showCamera && i == 0 ? 0 : 1;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        int size = itemSize > 0 ? itemSize : AbsListView.LayoutParams.WRAP_CONTENT;
        if (getItemViewType(i) == 0) {
            ImageView camera = new ImageView(context);
            camera.setScaleType(ImageView.ScaleType.CENTER);
            camera.setImageResource(android.R.drawable.ic_menu_camera);
            camera.setBackgroundColor(0xff444444);
            camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
            return camera;
        }
        FrameLayout tile = (FrameLayout) convertView;
        if (tile == null) {
            tile = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            tile.addView(new ImageView(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        tile.setLayoutParams(new AbsListView.LayoutParams(size, size));
        com.yancy.imageselector.b.b item = getItem(i);
        config.p().displayImage(context, item.a, (ImageView) tile.getChildAt(0));
        ImageView mark = (ImageView) tile.getChildAt(1);
        mark.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        mark.setImageResource(selected.contains(item.a)
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        return tile;
    }
}
