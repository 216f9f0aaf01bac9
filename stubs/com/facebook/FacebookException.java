package com.facebook;

/** Stand-in: the Facebook SDK's error (see FacebookSdk). */
public class FacebookException extends RuntimeException {
}
