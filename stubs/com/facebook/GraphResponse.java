package com.facebook;

/** Stand-in: the Facebook SDK's Graph API response (see FacebookSdk). */
public class GraphResponse {
}
