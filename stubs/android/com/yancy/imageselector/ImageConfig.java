// Stand-in for the yancy image selector's ImageConfig (not served by any registry), under the names the app calls.
package com.yancy.imageselector;

import java.util.ArrayList;

public class ImageConfig {

    private final GlideLoader loader;
    private boolean crop;
    private int aspectX = 1;
    private int aspectY = 1;
    private int outputX = 500;
    private int outputY = 500;
    private boolean multi = true;
    private int maxSize = 9;
    private boolean camera;
    private int requestCode;
    private int titleBgColor;
    private int titleTextColor;
    private int submitTextColor;
    private int steepColor;
    private final ArrayList<String> selected = new ArrayList<>();
    private String filePath = "";

    private ImageConfig(GlideLoader loader) {
        this.loader = loader;
    }

    /** Crop the picked image. */
    public boolean a() {
        return crop;
    }

    public int b() {
        return aspectX;
    }

    public int c() {
        return aspectY;
    }

    public int d() {
        return outputX;
    }

    public int e() {
        return outputY;
    }

    /** Multi-select. */
    public boolean f() {
        return multi;
    }

    /** Most images to select. */
    public int g() {
        return maxSize;
    }

    /** Camera tile first in the grid. */
    public boolean h() {
        return camera;
    }

    public int i() {
        return requestCode;
    }

    public int j() {
        return titleBgColor;
    }

    public int k() {
        return titleTextColor;
    }

    public int l() {
        return submitTextColor;
    }

    public int m() {
        return steepColor;
    }

    /** Selected paths, shared with the picker screens. */
    public ArrayList<String> n() {
        return selected;
    }

    /** Folder under external storage for new photos. */
    public String o() {
        return filePath;
    }

    public GlideLoader p() {
        return loader;
    }

    public static class Builder {

        private final ImageConfig config;

        public Builder(GlideLoader loader) {
            config = new ImageConfig(loader);
        }

        public Builder e(int color) {
            config.steepColor = color;
            return this;
        }

        public Builder b(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder d(int color) {
            config.submitTextColor = color;
            return this;
        }

        public Builder c(int color) {
            config.titleTextColor = color;
            return this;
        }

        /** Single select. */
        public Builder b() {
            config.multi = false;
            return this;
        }

        public Builder f(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder a() {
            config.crop = true;
            return this;
        }

        public Builder a(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder c() {
            config.camera = true;
            return this;
        }

        public Builder a(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public ImageConfig d() {
            return config;
        }
    }
}
