// Stand-in for Pgyer's PgyFeedback (not served by any registry): shows no feedback dialog.
package com.pgyersdk.feedback;

import android.content.Context;

public class PgyFeedback {

    private static final PgyFeedback INSTANCE = new PgyFeedback();

    public static PgyFeedback getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context) {
    }
}
