package com.facebook;

/** Stand-in: the Facebook SDK's holder of login callbacks (see FacebookSdk). */
public interface CallbackManager {

    class Factory {
        /**
         * Declares no onActivityResult, unlike the SDK's.
         */
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
