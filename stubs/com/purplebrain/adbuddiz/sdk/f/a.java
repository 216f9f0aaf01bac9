package com.purplebrain.adbuddiz.sdk.f;

import android.webkit.WebView;

/**
 * Stand-in (see com.purplebrain.adbuddiz.sdk.AdBuddiz): the bridge to the ad's page. Each call
 * runs mraidbridge.NAME(ARGS) in the page; an event runs mraidbridge.fireEvent('name', ARGS).
 */
public final class a {

    private final WebView webView;

    public a(WebView webView) {
        this.webView = webView;
    }

    /** Lets the page run script, which the bridge needs. */
    public static void a(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void a(String name, Object... args) {
        StringBuilder script = new StringBuilder("mraidbridge.").append(name).append('(');
        for (int index = 0; index < args.length; index++) {
            Object arg = args[index];
            script.append(index == 0 ? "" : ",").append(arg instanceof String ? "'" + arg + "'" : arg);
        }
        webView.evaluateJavascript(script.append(')').toString(), null);
    }

    public void a(i event, Object... args) {
        Object[] eventArgs = new Object[args.length + 1];
        eventArgs[0] = event.name;
        System.arraycopy(args, 0, eventArgs, 1, args.length);
        a("fireEvent", eventArgs);
    }
}
