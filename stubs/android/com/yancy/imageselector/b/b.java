// Stand-in for the yancy image selector's image entry (not served by any registry).
package com.yancy.imageselector.b;

public class b {

    /** Path. */
    public String a;
    /** Name. */
    public String b;
    /** Time added. */
    public long c;

    public b(String path, String name, long time) {
        a = path;
        b = name;
        c = time;
    }
}
