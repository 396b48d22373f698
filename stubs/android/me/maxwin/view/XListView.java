// Stand-in for XListView (not served by any registry): a ListView with a refresh header (position 0) and a load-more footer, both tapped.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

    /** Told to refresh (c) or to load more (f). */
    public interface a {
        void c();

        void f();
    }

    private final TextView header;
    private final TextView footer;
    private a listener;
    private boolean pullRefresh = true;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = row(context);
        footer = row(context);
        addHeaderView((View) header.getParent(), null, false);
        addFooterView((View) footer.getParent(), null, false);
        // In XListView a refresh starts when the header is pulled down past its height, and
        // loading more starts when the list is pulled up. Here each starts only on a tap on the
        // header or the footer.
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullRefresh && !refreshing && listener != null) {
                    refreshing = true;
                    update();
                    listener.c();
                }
            }
        });
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullLoad && !loading && listener != null) {
                    loading = true;
                    update();
                    listener.f();
                }
            }
        });
        update();
    }

    private TextView row(Context context) {
        LinearLayout holder = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 30, 0, 30);
        holder.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return text;
    }

    private void update() {
        header.setVisibility(pullRefresh ? VISIBLE : GONE);
        header.setText((refreshing ? "正在刷新..." : "刷新") + (refreshTime.isEmpty() ? "" : "\n" + refreshTime));
        footer.setVisibility(pullLoad ? VISIBLE : GONE);
        footer.setText(loading ? "正在加载..." : "加载更多");
    }

    public void setXListViewListener(a listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        update();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        update();
    }

    public void setTextColor(int color) {
        header.setTextColor(color);
        footer.setTextColor(color);
    }

    public void setRefreshTime(String time) {
        refreshTime = time == null ? "" : time;
        update();
    }

    /** Refresh finished. */
    public void a() {
        refreshing = false;
        update();
    }

    /** Loading more finished. */
    public void b() {
        loading = false;
        update();
    }

    /** Refresh finished. */
    public void c() {
        a();
    }

    /** Shows the footer as loading or not. */
    public void a(boolean loading) {
        this.loading = loading;
        update();
    }
}
