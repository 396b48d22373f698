// Stand-in for the old appcompat ListPopupWindow (not served by any registry): the framework one.
package android.support.v7.internal.widget;

import android.content.Context;

public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }
}
