// Stand-in for the yancy image selector's date label helper (not served by any registry): the file's date.
package com.yancy.imageselector.c;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class c {

    public static String a(String path) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(new File(path).lastModified()));
    }
}
