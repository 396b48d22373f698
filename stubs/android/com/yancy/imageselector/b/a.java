// Stand-in for the yancy image selector's image folder (not served by any registry): the same folder is the same path.
package com.yancy.imageselector.b;

import java.util.List;

public class a {

    /** Name. */
    public String a;
    /** Path. */
    public String b;
    /** Cover image. */
    public com.yancy.imageselector.b.b c;
    /** Images. */
    public List<com.yancy.imageselector.b.b> d;

    @Override
    public boolean equals(Object o) {
        return o instanceof a && String.valueOf(b).equals(String.valueOf(((a) o).b));
    }

    @Override
    public int hashCode() {
        return String.valueOf(b).hashCode();
    }
}
