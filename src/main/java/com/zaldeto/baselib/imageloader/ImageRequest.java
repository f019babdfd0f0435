/*
 * Immutable description of one image load, built through its Builder. The source field is typed
 * Object so it can hold a String, File or Integer resource id, set by overloaded setters where the
 * last call wins. GlideImageLoader reads only the source, placeholder, error id and target; type
 * and fallbackResId are carried but not read there.
 */
package com.zaldeto.baselib.imageloader;

import android.widget.ImageView;

import java.io.File;

public class ImageRequest {

    private int type;

    private Object source;

    private int placeholder;

    private int errorResId;

    private ImageView target;

    private int fallbackResId;

    /**
     * Copies the builder's values, so later builder changes do not alter a built request. The
     * ImageView reference is shared, not copied.
     */
    private ImageRequest(Builder builder) {
        this.type = builder.type;
        this.source = builder.source;
        this.placeholder = builder.placeholder;
        this.errorResId = builder.errorResId;
        this.target = builder.target;
        this.fallbackResId = builder.fallbackResId;
    }

    public int getType() {
        return type;
    }

    public Object getSource() {
        return source;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public ImageView getTarget() {
        return target;
    }

    public int getFallbackResId() {
        return fallbackResId;
    }


    public static class Builder {

        /**
         * Defaults to 2 when setType is not called.
         */
        private int type = 2;

        private Object source = "";

        /**
         * 0 is never a valid Android resource id, so the default means no resource was chosen.
         * This applies to errorResId and fallbackResId too.
         */
        private int placeholder = 0;

        private int errorResId = 0;
        /**
         * Stays null unless setTarget is called. Loads that draw into the request's ImageView then
         * have no view to use.
         */
        private ImageView target = null;

        private int fallbackResId = 0;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setSource(File file) {
            this.source = file;
            return this;
        }

        /**
         * Integer rather than int so this overload stays separate from the int setters. The boxed
         * id is stored as the source.
         */
        public Builder setSource(Integer resId) {
            this.source = resId;
            return this;
        }


        public Builder setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }

        public Builder setFallbackResId(int fallbackResId) {
            this.fallbackResId = fallbackResId;
            return this;
        }

        public Builder setTarget(ImageView target) {
            this.target = target;
            return this;
        }


        /**
         * Can be called more than once; each call produces an independent request from the current
         * builder values.
         */
        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }

}
