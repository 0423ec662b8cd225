/*
 * Opens the address passed as the "vid" extra in a WebView, with JavaScript, script-opened windows
 * and DOM storage enabled, under the "title" extra. A modal loading dialog shown at start is
 * dismissed by the WebViewClient when the page finishes. The Up button closes the screen.
 */
package com.seldaro.wimpisfununofficial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends AppCompatActivity {
    private String videoUrl;
    private WebView webView;
    private String pageTitle;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        progressDialog = ProgressDialog.show(this, "", "Loading...", true);

        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("vid");
        pageTitle = intent.getStringExtra("title");

        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(pageTitle);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // onPageStarted raises this to at least 1 and onPageFinished lowers it, so one start
            // then one finish goes 1 to 0 and dismisses the dialog. Several starts still give only
            // 1, and later finishes take it below zero without touching the dialog again.
            private int loadingCount = 0;

            @Override
            public void onPageFinished(WebView view, String url) {
                if (--loadingCount == 0 && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingCount = Math.max(loadingCount, 1);
            }

        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(videoUrl);
    }

    @Override
    protected void onDestroy() {
        // A page still loading would leave the dialog's window open on the closed screen.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                value = true;
                break;

            default:
                value = super.onOptionsItemSelected(item);
        }

        return value;
    }
}
