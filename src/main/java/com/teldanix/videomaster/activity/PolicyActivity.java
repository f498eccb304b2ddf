/*
 * Shows the privacy policy page from MyConfig.URL_POLICY in a WebView under a toolbar with an up
 * arrow.
 */
package com.teldanix.videomaster.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldanix.videomaster.MyConfig;
import com.teldanix.videomaster.R;

/**
 * The privacy policy page (MyConfig.URL_POLICY).
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.privacy_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.web_view);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MyConfig.URL_POLICY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow runs the ordinary back action, which closes the page without stepping
            // back through the WebView's own history.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
