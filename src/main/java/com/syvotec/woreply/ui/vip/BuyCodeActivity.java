/*
 * Shows a purchase page inside a WebView with JavaScript enabled. While a page loads, the WebView
 * is hidden and a cancelable progress dialog is shown; the page is revealed when loading finishes.
 * initWebView loads the page and attaches the client that drives this hide-and-show cycle.
 */
package com.syvotec.woreply.ui.vip;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvotec.woreplyen.R;

public class BuyCodeActivity extends com.brirodor.base.BaseSubActivity {
    private WebView webView;
    /**
     * Created on the first page start and then kept; later page starts see it non-null and show no
     * new dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webViewBuyCode);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String sales_url="https://www.vendor.example/en/reply" ;

        webView.loadUrl(sales_url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The if covers only the try: dismiss is guarded because it can throw, and the
                // page is made visible either way.
                if (progressDialog!=null)
                try {
                    progressDialog.dismiss();
                }catch(Exception e){}
                    webView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hidden while loading so a half-rendered page is not shown under the progress
                // dialog.
                webView.setVisibility(View.INVISIBLE);
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(BuyCodeActivity.this, getString(R.string.loading), getString(R.string.loading), true, true);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_buy_code);
        super.onCreate(savedInstanceState);
        initWebView();
        setTitle(getString(R.string.navBuyCode));
    }

    protected void onResume() {
        super.onResume();
    }
}
