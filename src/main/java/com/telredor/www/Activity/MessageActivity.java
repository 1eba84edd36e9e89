package com.telredor.www.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.telredor.www.R;

/**
 * Shows the page of one message, whose address comes in the extra "messageurl".
 */
public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        WebView webView = (WebView) findViewById(R.id.message_webview);
        webView.loadUrl(getIntent().getStringExtra("messageurl"));
        findViewById(R.id.message_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
