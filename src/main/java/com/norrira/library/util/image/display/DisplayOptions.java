package com.norrira.library.util.image.display;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How ImageFetcher loads an image (Universal Image Loader's display options).
 */
public class DisplayOptions {

    private final DisplayImageOptions options;

    private DisplayOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public static class Builder {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        // keep loaded images in memory
        public Builder a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        // keep downloaded images on disk
        public Builder b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        // turn images as their EXIF says
        public Builder c(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public DisplayOptions a() {
            return new DisplayOptions(builder.build());
        }
    }
}
