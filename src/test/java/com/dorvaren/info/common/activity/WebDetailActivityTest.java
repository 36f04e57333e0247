/*
 * Walks the web page screen through its WebView callbacks using Robolectric's ShadowWebView. It
 * covers loading the address from the intent, updating and then hiding the progress bar, handing
 * tel: links to another app, and replacing a failed page with a bundled error page. The JavaScript
 * bridge is checked on two pages: on a page of another host goToVip does nothing, while on a page
 * of the starting host it opens the membership screen and finishes.
 */
package com.dorvaren.info.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.common.model.AndroidBridge;
import com.dorvaren.info.vip.activity.OpenVipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class WebDetailActivityTest extends AppTest {

    @Test
    public void loadsPageShowsProgressDialsHandlesErrorsAndOpensVip() throws Exception {
        String url = "https://pages.test/help.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class).putExtra("url", url);
        WebDetailActivity activity = Robolectric.buildActivity(WebDetailActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        ProgressBar progress = activity.findViewById(R.id.myProgressBar);
        assertEquals(url, web.getLastLoadedUrl());

        // The callbacks are invoked directly: 40 is copied to the bar, and 100 hides it.
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        web.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // Returning true keeps the WebView from loading tel: itself; the screen instead starts an
        // ACTION_VIEW intent carrying that URI.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // On this error callback the screen loads the packaged error page; the next check makes
        // sure that asset exists.
        web.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", url);
        assertEquals("file:///android_asset/www/error/error.html", web.getLastLoadedUrl());
        assertTrue(activity.getAssets().open("www/error/error.html").available() > 0);

        // The bridge object is registered under the JavaScript name android.
        AndroidBridge bridge = (AndroidBridge) web.getJavascriptInterface("android");
        // onPageStarted records the current page address, which goToVip checks before it acts.
        web.getWebViewClient().onPageStarted(webView, "https://ads.test/offer.html", null);
        bridge.goToVip(); // a page that a link led to elsewhere gets no answer
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        web.getWebViewClient().onPageStarted(webView, "https://pages.test/vip.html", null);
        bridge.goToVip();
        started(activity, OpenVipActivity.class);
        assertTrue(activity.isFinishing());
    }
}
