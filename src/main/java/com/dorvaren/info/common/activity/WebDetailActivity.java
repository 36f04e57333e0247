/*
 * Shows the web page named by the "url" extra in a WebView with JavaScript, zoom and DOM storage,
 * and exposes an AndroidBridge to page scripts as "android". The WebViewClient hands tel: links to
 * the dialer, serves common script and style libraries from the app's assets, and swaps failed
 * loads for a bundled error page. goToVip answers only pages on the host the screen opened on. The
 * back key walks the page history, and currPage decides what happens offline.
 */
package com.dorvaren.info.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvaren.info.R;
import com.dorvaren.info.common.model.AndroidBridge;
import com.dorvaren.info.common.utils.NetWorkUtils;
import com.dorvaren.info.main.activity.BaseActivity;

import java.io.IOException;

public class WebDetailActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar myProgressBar;
    /**
     * Starts as the "url" extra. It is updated when this client loads a link itself (below Android
     * O) and when the error page replaces a failed load, and onKeyDown reads it. Back and forward
     * moves do not change it.
     */
    private String currPage;
    /**
     * Host of the page now shown, set as each page starts (back and forward too).
     */
    private volatile String pageHost;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail, true);
        currPage=getIntent().getStringExtra("url");
        initData();
    }

    protected void initData() {
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView = (WebView) findViewById(R.id.web_view);
        // Needed both for the pages' own scripts and for calls into the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Together these lay the page out at its own width and zoom out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The bridge answers only the pages of the host this screen was opened on, not the pages
        // that links lead to elsewhere.
        final String openedHost = Uri.parse(currPage).getHost();
        // Only goToVip gets the host check. TextUtils.equals also accepts two nulls, but the
        // bundled error page has no host, so it is refused whenever the opened address has one.
        // For example, opened on host A, a page on host A gets an answer, while a page on host B
        // or the error page gets none.
        AndroidBridge webInterface = new AndroidBridge(this) {
            @Override
            @JavascriptInterface
            public void goToVip() {
                if (TextUtils.equals(openedHost, pageHost)) {
                    super.goToVip();
                }
            }
        };
        webView.addJavascriptInterface(webInterface, "android");

        webView.loadUrl(currPage);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open through ACTION_VIEW, and the WebView does not load them.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    // Below Android O, the client loads the link itself and records it in
                    // currPage. From O on, it returns false, the WebView loads the link, and
                    // currPage keeps its old value.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        view.loadUrl(url);
                        currPage = url;
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Uri.getHost gives null for addresses without an authority, such as the bundled
                // error page.
                pageHost = Uri.parse(url).getHost();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // After this, currPage is a file: address, so an offline back press closes the
                // screen instead of going back.
                currPage="file:///android_asset/www/error/error.html";
                view.loadUrl(currPage);
            }

            // 常用的js/css库从本地assets加载
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse webResourceResponse = null;
                // Runs off the UI thread for each request. Matching is by substring anywhere in
                // the address, so an address with a query string, or a longer file name ending in
                // one of these names, also gets the asset. The first matching branch wins.
                if (url.contains("zepto.min.js")) {
                    try {
                        webResourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("js/zepto.min.js"));
                    } catch (IOException e) {
                        // A failed asset read leaves the response null, so the request goes to the
                        // network as usual.
                        e.printStackTrace();
                    }
                }else if (url.contains("angular.min.js")){
                    try {
                        webResourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("js/angular.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (url.contains("area.js")){
                    try {
                        webResourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("js/area.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (url.contains("framework7.min.js")){
                    try {
                        webResourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("js/framework7.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (url.contains("iscroll.js")){
                    try {
                        webResourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("js/iscroll.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (url.contains("sm.min.js")){
                    try {
                        webResourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open("js/sm.min.js"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (url.contains("framework7.material.colors.css")){
                    try {
                        webResourceResponse = new WebResourceResponse("text/css", "utf-8", getAssets().open("css/framework7.material.colors.css"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (url.contains("framework7.material.css")){
                    try {
                        webResourceResponse = new WebResourceResponse("text/css", "utf-8", getAssets().open("css/framework7.material.css"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (url.contains("ionicons.min.css")){
                    try {
                        webResourceResponse = new WebResourceResponse("text/css", "utf-8", getAssets().open("css/ionicons.min.css"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The default handling returns null, which lets the WebView fetch the resource
                // itself.
                return webResourceResponse == null ? super.shouldInterceptRequest(view, url) : webResourceResponse;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar hides at 100 and reappears with the next progress below 100, so each new
                // load shows it again.
                if (progress == 100) {
                    myProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(progress);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history and a network, the key goes back. Offline, it goes back only while currPage
        // starts with http, and otherwise closes the screen; with no history it also closes. So an
        // offline press on the error page finishes even when history exists.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                if (NetWorkUtils.isConnect(this)) {
                    webView.goBack();
                    return true;
                } else {
                    if (currPage.startsWith("http")) {
                        webView.goBack();
                        return true;
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
