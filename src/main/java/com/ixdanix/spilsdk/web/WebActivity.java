package com.ixdanix.spilsdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdanix.spilsdk.SpilSdk;

/**
 * Shows a web page of the backend (splash screen, daily bonus) or the help center, and tells the
 * game when the page is closed.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript is switched on for every page this activity loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        // Only the "type" extra picks a callback. A help center page, or a type whose callback is
        // unset, closes without telling the game.
        super.onDestroy();
        SpilSdk sdk = SpilSdk.getInstance(this);
        String type = getIntent().getStringExtra("type");
        if ("splashscreen".equals(type) && sdk.splashScreenCallbacks != null) {
            sdk.splashScreenCallbacks.splashScreenClosed();
        } else if ("dailyBonus".equals(type) && sdk.dailyBonusCallbacks != null) {
            sdk.dailyBonusCallbacks.dailyBonusClosed();
        }
    }
}
