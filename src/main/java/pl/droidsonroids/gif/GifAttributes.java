/*
 * Groups attribute id arrays for GifTextureView and GifView with constants giving each attribute's
 * position in those arrays.
 */
package pl.droidsonroids.gif;

/**
 * Styleable attribute indices and attribute id arrays for GifTextureView and GifView.
 */
public final class GifAttributes {

    public static final class styleable {

        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;

        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;

        /**
         * Element order must match the index constants above, for example gifSource at 0 and
         * isOpaque at 1.
         */
        public static final int[] GifTextureView = {
                R.attr.gifSource, R.attr.isOpaque
        };
        public static final int[] GifView = {
                R.attr.freezesAnimation, R.attr.loopCount
        };
    }
}
