// Stand-in for the yancy image selector's folder list adapter (not served by any registry): row 0 is all images, then one row per folder.
package com.yancy.imageselector.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yancy.imageselector.ImageConfig;

import java.util.ArrayList;
import java.util.List;

public class a extends BaseAdapter {

    private final Context context;
    private final ImageConfig config;
    private List<com.yancy.imageselector.b.a> folders = new ArrayList<>();
    private int selected;

    public a(Context context, ImageConfig config) {
        this.context = context;
        this.config = config;
    }

    /** Sets the folders. */
    public void a(List<com.yancy.imageselector.b.a> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    /** The selected row. */
    public int a() {
        return selected;
    }

    /** Selects a row. */
    public void b(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size() + 1;
    }

    @Override
    public com.yancy.imageselector.b.a getItem(int i) {
        return i == 0 ? null : folders.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setPadding(size / 4, 0, 0, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, size, 1));
            row.setGravity(Gravity.CENTER_VERTICAL);
        }
        ImageView cover = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        com.yancy.imageselector.b.b coverImage = null;
        if (i == 0) {
            int count = 0;
            for (com.yancy.imageselector.b.a folder : folders) {
                count += folder.d.size();
            }
            if (!folders.isEmpty()) {
                coverImage = folders.get(0).c;
            }
            name.setText("所有图片 (" + count + ")");
        } else {
            com.yancy.imageselector.b.a folder = getItem(i);
            coverImage = folder.c;
            name.setText(folder.a + " (" + folder.d.size() + ")");
        }
        if (coverImage != null) {
            config.p().displayImage(context, coverImage.a, cover);
        } else {
            cover.setImageDrawable(null);
        }
        row.setBackgroundColor(i == selected ? 0xffdddddd : Color.WHITE);
        return row;
    }
}
