/*
 * Shows an MRAID ad as HTML in a WebView that fills its parent. b() builds the WebView, wires it
 * to the controller with link and video listeners, and loads the ad's HTML from its MEDIA
 * resource. The class then listens to layout passes of the activity's content view and pushes size
 * and visibility into the page through controller.c, sending READY once. controller.g, e and f are
 * shared between b() and onGlobalLayout(), so b() must run before the first layout callback.
 * a(Bundle) saves state from p and q so a later a() call can restore it.
 */
package com.purplebrain.adbuddiz.sdk.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import com.purplebrain.adbuddiz.sdk.e.a.a_2;

import java.io.IOException;
import java.io.InputStream;

public final class m extends e implements ViewTreeObserver.OnGlobalLayoutListener {

    private com.purplebrain.adbuddiz.sdk.f.c controller;
    com.purplebrain.adbuddiz.sdk.f.b p;
    com.purplebrain.adbuddiz.sdk.f.j q = null;
    /**
     * Both listeners receive this displayer and are attached to the controller in b().
     */
    private com.purplebrain.adbuddiz.sdk.f.h linkListener = new n(this);
    private com.purplebrain.adbuddiz.sdk.f.g videoListener = new o(this);

    /**
     * Opens uri in an activity that handles ACTION_VIEW, but only when displayer.f() is true. A
     * failure to start it, such as no handler, is logged and not rethrown, and displayer.g() runs
     * afterwards either way.
     */
    static void openUri(m displayer, Uri uri) {
        if (displayer.f()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                displayer.b_3.startActivity(intent);
            } catch (Exception e) {
                com.purplebrain.adbuddiz.sdk.h.s.a("ABMRAIDAdDisplayer.openUri()", e);
            }
            displayer.g();
        }
    }

    static void playVideo(m displayer, Uri uri) {
        if (displayer.f()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setDataAndType sets the same uri again and adds the video/mp4 type, so the intent
            // resolves to video handlers rather than by URI alone.
            intent.setDataAndType(uri, "video/mp4");
            try {
                displayer.b_3.startActivity(intent);
            } catch (Exception e) {
                com.purplebrain.adbuddiz.sdk.h.s.a("ABMRAIDAdDisplayer.playVideo()", e);
            }
            displayer.g();
        }
    }

    @Override
    public final View a(Activity activity, Bundle bundle, a_2 ad, String placement) {
        com.purplebrain.adbuddiz.sdk.e.b config = com.purplebrain.adbuddiz.sdk.d.i.a().b();
        if (config.v == 0L && config.w == 0L) {
            i_2.a(ad, placement, true);
        } else {
            this.q = new com.purplebrain.adbuddiz.sdk.f.j(ad, placement, i_2, bundle);
            this.q.a(false, this.q.j);
        }
        View view = super.a(activity, bundle, ad, placement);
        // Registers for layout passes of the content view; l() removes this same listener.
        activity.findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(this);
        h_3.a(true);
        // h_3.a(true) stays in effect unless config t is set and the bundle does not carry
        // canClose=true. For example, a first show has a null bundle, so p is created and started;
        // a restore after a(Bundle) stored canClose=true skips it.
        if (com.purplebrain.adbuddiz.sdk.d.i.a().b().t != null
                && (bundle == null || !bundle.getBoolean("canClose", false))) {
            h_3.a(false);
            this.p = com.purplebrain.adbuddiz.sdk.f.b.a(h_3);
            this.p.start();
        }
        return view;
    }

    @Override
    protected final ViewGroup.LayoutParams a(View view) {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public final void a(Bundle bundle) {
        // canClose is true when no p was created or p.a() returns true; a() reads the flag back on
        // restore.
        bundle.putBoolean("canClose", this.p == null || this.p.a());
        if (this.q != null) {
            bundle.putBoolean("MRAID_shouldSendImpression", this.q.f);
        }
    }

    @Override
    protected final View b() {
        InputStream inputStream = null;
        WebView webView = new WebView(b_3);
        this.controller = new com.purplebrain.adbuddiz.sdk.f.c((com.purplebrain.adbuddiz.sdk.e.a.i) c_3);
        controller.h = this.videoListener;
        controller.i_2 = this.linkListener;
        // Starts in LOADING with nothing sent. Because f starts false, the first layout that finds
        // the view visible sends _setVisible true.
        controller.d = com.purplebrain.adbuddiz.sdk.f.m.LOADING;
        controller.e = false;
        controller.f = false;
        controller.b = webView;
        webView.setWebViewClient(new com.purplebrain.adbuddiz.sdk.f.f(controller, (byte) 0));
        webView.setWebChromeClient(new com.purplebrain.adbuddiz.sdk.f.e(controller, (byte) 0));
        com.purplebrain.adbuddiz.sdk.f.c.a(webView);
        com.purplebrain.adbuddiz.sdk.f.c.a();
        controller.c = new com.purplebrain.adbuddiz.sdk.f.a(webView);
        com.purplebrain.adbuddiz.sdk.f.a.a(webView);
        // The inlineVideo flag is set only on API 18 (JELLY_BEAN_MR2) and later; older devices
        // never receive it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            controller.c.a("_setSupportFor", "inlineVideo", "true");
        }
        try {
            com.purplebrain.adbuddiz.sdk.e.f resourceContext = com.purplebrain.adbuddiz.sdk.h.a.d.a();
            com.purplebrain.adbuddiz.sdk.e.a.a.a resource = com.purplebrain.adbuddiz.sdk.h.a_2.a(controller.a,
                    com.purplebrain.adbuddiz.sdk.e.a.a.c.MEDIA, resourceContext);
            try {
                inputStream = com.purplebrain.adbuddiz.sdk.d.k.a(resource);
                String html = com.purplebrain.adbuddiz.sdk.h.v.a(inputStream);
                // A null or empty body becomes an IOException, so it takes the same path as a read
                // error and is reported through l_3.a.
                if (html == null || html.length() <= 0) {
                    throw new IOException("Cannot read ad content from resource.");
                }
                controller.b.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } finally {
                // If opening the stream threw, inputStream is still null. The NullPointerException
                // from close() is swallowed here, and the original exception continues outward.
                try {
                    inputStream.close();
                } catch (Throwable th) {
                }
            }
        } catch (IOException e) {
            l_3.a(e);
        }
        return webView;
    }

    @Override
    protected final void j() {
        // Moves the page to HIDDEN and then pauses the WebView on API 11 (HONEYCOMB) or later,
        // where WebView.onPause exists; p is cancelled only if it was created.
        super.j();
        controller.a(com.purplebrain.adbuddiz.sdk.f.m.HIDDEN);
        if (controller.b != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            controller.b.onPause();
        }
        if (this.p != null) {
            this.p.cancel();
        }
    }

    @Override
    public final void l() {
        // Pairs with the registration in a(); without it the activity's view tree keeps a
        // reference to this displayer.
        b_3.findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    protected final com.purplebrain.adbuddiz.sdk.c.a m() {
        com.purplebrain.adbuddiz.sdk.e.a.i mraidAd = (com.purplebrain.adbuddiz.sdk.e.a.i) this.c_3;
        com.purplebrain.adbuddiz.sdk.c.a result = super.m();
        if (mraidAd.h_3 != null && mraidAd.g != null) {
            // Sets width over height of the declared ad size. The double cast avoids integer
            // division: 320 over 50 gives 6.4 instead of 6. Nothing is set when either dimension
            // is missing.
            result.a((double) mraidAd.h_3 / mraidAd.g);
        }
        return result;
    }

    @Override
    public final void onGlobalLayout() {
        // A zero size means no layout pass has been handled yet
        boolean alreadyLaidOut = controller.g.x != 0 || controller.g.y != 0;
        DisplayMetrics metrics = controller.b();
        Point point = new Point();
        // Without a declared size, the WebView's pixel size is converted to density-independent
        // units and floored, e.g. 1080 px at density 3.0 gives 360. With a declared size, h_3 is
        // used as width and g as height.
        if (controller.a.h_3 == null || controller.a.g == null) {
            point.x = (int) Math.floor(controller.b.getWidth() / metrics.density);
            point.y = (int) Math.floor(controller.b.getHeight() / metrics.density);
        } else {
            point.x = controller.a.h_3;
            point.y = controller.a.g;
        }
        // Only a changed size is sent, as both max size and screen size, and SIZE_CHANGE goes out
        // only after READY (e true). Storing point in g is what makes later passes count as
        // already laid out.
        if (!(point.x == controller.g.x && point.y == controller.g.y)) {
            controller.c.a("_setMaxSize", point.x, point.y);
            controller.c.a("_setScreenSize", point.x, point.y);
            if (controller.e) {
                controller.c.a(com.purplebrain.adbuddiz.sdk.f.i.SIZE_CHANGE, point.x, point.y);
            }
            controller.g = point;
        }
        boolean visible = controller.b.getVisibility() == View.VISIBLE;
        // Visibility is also sent only on change, and VIEWABLE_CHANGE is gated on e in the same
        // way.
        if (controller.f != visible) {
            controller.f = visible;
            controller.c.a("_setVisible", visible);
            if (controller.e) {
                controller.c.a(com.purplebrain.adbuddiz.sdk.f.i.VIEWABLE_CHANGE, visible);
            }
        }
        // If the computed size was still 0 by 0, g stays zero and this branch runs again on the
        // next pass; the e check keeps READY from being sent twice.
        if (!alreadyLaidOut) {
            if (controller.a.g != null && controller.a.h_3 != null) {
                DisplayMetrics scaleMetrics = controller.b();
                int adWidth = controller.a.h_3;
                int adHeight = controller.a.g;
                // The smaller of the width and height fits is used, so the whole ad stays in view.
                // For a 1080x1920 px view at density 3.0 and a 320x480 ad: 1080/960 = 1.125 and
                // 1920/1440 ≈ 1.33. The minimum is 1.125, and 1.125*3.0*100 = 337.5, which rounds
                // to an initial scale of 338 percent.
                double min = Math.min(controller.b.getWidth() / ((double) adWidth * scaleMetrics.density),
                        controller.b.getHeight() / ((double) adHeight * scaleMetrics.density));
                controller.b.setInitialScale((int) Math.round(min * scaleMetrics.density * 100.0d));
            }
            // The page is moved to DEFAULT before READY is sent.
            controller.a(com.purplebrain.adbuddiz.sdk.f.m.DEFAULT);
            if (!controller.e) {
                controller.e = true;
                controller.c.a(com.purplebrain.adbuddiz.sdk.f.i.READY);
            }
        }
    }
}
