/*
 * Carries the inputs for one image upload and is assembled with a fluent builder. Callers chain
 * with... calls on Builder and finish with build(), which copies every builder field into a new
 * instance. The resulting object exposes only getters, so its own API offers no way to change its
 * contents after construction. Any field that is never set keeps its Java default: null for the
 * Context and the strings, and 0 for the screen sizes.
 */
package com.ixvezo.vo;

import android.content.Context;

public class ImageUploaderServiceIntentVO {

    /**
     * Holding the Context keeps it reachable for as long as this object is, which matters if an
     * Activity is passed in and this object outlives it.
     */
    private Context context;
    private String imagePath;
    /**
     * Both screen dimensions stay 0 when their builder methods are not called.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * The adapter position is carried as a String rather than an int, so callers convert it
     * themselves.
     */
    private String adapterViewPositionforImageUploading;
    private String selectedUserName;
    private String chatUserProfileName;
    private String timestampImageId;
    private String base64ImageString;
    private String base64StringCredentialsParam;

    /**
     * Mutable staging area. Each with... method stores one value and returns the same Builder, so
     * calls can be chained in any order; setting a value twice keeps the last one.
     */
    public static class Builder {
        private Context context;
        private String imagePath;
        private int screenHeight;
        private int screenWidth;
        private String adapterViewPositionforImageUploading;
        private String selectedUserName;
        private String chatUserProfileName;
        private String timestampImageId;
        private String base64ImageString;
        private String base64StringCredentialsParam;

        /**
         * Starts with every field at its default. Nothing is checked, so build() succeeds even if
         * no value was set.
         */
        public Builder() {
        }

        public Builder withContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withImagePath(String imagePath) {
            this.imagePath = imagePath;
            return this;
        }

        public Builder withScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
            return this;
        }

        public Builder withScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
            return this;
        }

        public Builder withAdapterViewPositionforImageUploading(String adapterViewPositionforImageUploading) {
            this.adapterViewPositionforImageUploading = adapterViewPositionforImageUploading;
            return this;
        }

        public Builder withSelectedUserName(String selectedUserName) {
            this.selectedUserName = selectedUserName;
            return this;
        }

        public Builder withChatUserProfileName(String chatUserProfileName) {
            this.chatUserProfileName = chatUserProfileName;
            return this;
        }

        public Builder withTimestampImageId(String timestampImageId) {
            this.timestampImageId = timestampImageId;
            return this;
        }

        public Builder withBase64ImageString(String base64ImageString) {
            this.base64ImageString = base64ImageString;
            return this;
        }

        public Builder withBase64StringCredentialsParam(String base64StringCredentialsParam) {
            this.base64StringCredentialsParam = base64StringCredentialsParam;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current values. One Builder can
         * therefore produce several objects, and later with... calls do not affect objects already
         * built.
         */
        public ImageUploaderServiceIntentVO build() {
            return new ImageUploaderServiceIntentVO(this);
        }
    }

    /**
     * Copies the builder's fields at construction time. The constructor is public, so a Builder
     * can also be passed in directly without calling build(); a null builder throws
     * NullPointerException on the first field read.
     */
    public ImageUploaderServiceIntentVO(Builder builder) {
        this.context = builder.context;
        this.imagePath = builder.imagePath;
        this.screenHeight = builder.screenHeight;
        this.screenWidth = builder.screenWidth;
        this.adapterViewPositionforImageUploading = builder.adapterViewPositionforImageUploading;
        this.selectedUserName = builder.selectedUserName;
        this.chatUserProfileName = builder.chatUserProfileName;
        this.timestampImageId = builder.timestampImageId;
        this.base64ImageString = builder.base64ImageString;
        this.base64StringCredentialsParam = builder.base64StringCredentialsParam;
    }

    public Context getContext() {
        return context;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getAdapterViewPositionforImageUploading() {
        return adapterViewPositionforImageUploading;
    }

    public String getSelectedUserName() {
        return selectedUserName;
    }

    public String getChatUserProfileName() {
        return chatUserProfileName;
    }

    public String getTimestampImageId() {
        return timestampImageId;
    }

    /**
     * Both Base64 strings are returned exactly as stored; no encoding or decoding happens in this
     * class.
     */
    public String getBase64ImageString() {
        return base64ImageString;
    }

    public String getBase64StringCredentialsParam() {
        return base64StringCredentialsParam;
    }
}
