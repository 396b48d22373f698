// Stand-in for the jzxiang time picker's Type (not served by any registry): which fields the picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    HOURS_MINS
}
