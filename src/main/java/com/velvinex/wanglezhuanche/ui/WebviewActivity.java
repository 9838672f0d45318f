package com.velvinex.wanglezhuanche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvinex.wanglezhuanche.R;

/**
 * A web page: the extra "title" on the bar, "url" loaded, and a share action when "canshare".
 */
public class WebviewActivity extends BaseNewActivity {
    private static final int MENU_SHARE = 1;
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initTopBar(title);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra("canshare", false)) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "分享");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            share.putExtra(Intent.EXTRA_TEXT, title + " " + url);
            startActivity(Intent.createChooser(share, "分享"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
