/*
 * Holds the fixed look and timing of one notification. Instances can only come from Builder.build,
 * which copies each builder field into a final field. NiftyNotificationView reads these
 * package-private fields directly. A builder field left unset keeps Java's default, 0 or null.
 * Both colours are parsed with Color.parseColor, so they must be set to strings it accepts.
 */
package cn.tellevel.qysdk.widgets.niftynotification;

/**
 * Look and timing of a notification; made with Builder.
 */
public class Configuration {

    /**
     * In milliseconds. It is handed to the effect's setDuration.
     */
    final long animDuration;
    /**
     * In milliseconds. It is how long the bar stays after its in-animation ends, before the
     * out-animation starts.
     */
    final long dispalyDuration;
    final String backgroundColor;
    final String textColor;
    /** Kept for the builder's callers; the notification shows no icon. */
    final String iconBackgroundColor;
    /** In dp. */
    final int textPadding;
    /** In dp. */
    final int viewHeight;
    /**
     * Maximum number of text lines. Text that runs longer is cut with an ellipsis at the end.
     */
    final int textLines;
    /**
     * Gravity flags used to place the text inside the bar.
     */
    final int textGravity;

    /**
     * Private, so a Configuration only exists through Builder.build.
     */
    private Configuration(Builder builder) {
        animDuration = builder.animDuration;
        dispalyDuration = builder.dispalyDuration;
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        iconBackgroundColor = builder.iconBackgroundColor;
        textPadding = builder.textPadding;
        viewHeight = builder.viewHeight;
        textLines = builder.textLines;
        textGravity = builder.textGravity;
    }

    /**
     * Each setter returns the builder so calls can be chained. A value set twice keeps the last
     * one.
     */
    public static class Builder {
        private long animDuration;
        private long dispalyDuration;
        private String backgroundColor;
        private String textColor;
        private String iconBackgroundColor;
        private int textPadding;
        private int viewHeight;
        private int textLines;
        private int textGravity;

        public Builder setAnimDuration(long ms) {
            animDuration = ms;
            return this;
        }

        public Builder setDispalyDuration(long ms) {
            dispalyDuration = ms;
            return this;
        }

        /** A colour string for Color.parseColor, e.g. "#FFBDC3C7". */
        public Builder setBackgroundColor(String color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextColor(String color) {
            textColor = color;
            return this;
        }

        public Builder setIconBackgroundColor(String color) {
            iconBackgroundColor = color;
            return this;
        }

        public Builder setTextPadding(int padding) {
            textPadding = padding;
            return this;
        }

        public Builder setViewHeight(int height) {
            viewHeight = height;
            return this;
        }

        public Builder setTextLines(int lines) {
            textLines = lines;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        /**
         * Each call makes a new Configuration holding the builder's current values. A later setter
         * call does not change one already built.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
