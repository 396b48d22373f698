// Stand-in for the jzxiang time picker's callback (not served by any registry): the chosen millis, or -1 for none.
package com.jzxiang.pickerview.c;

import com.jzxiang.pickerview.TimePickerDialog;

public interface a {
    void a(TimePickerDialog dialog, long millseconds);
}
