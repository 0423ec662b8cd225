package com.seldaro.wimpisfununofficial;

import android.content.Intent;
import android.os.Bundle;

/**
 * Plays a YouTube video from its id. No YouTube player library is at hand, so the web player
 * loads the id's embed page.
 */
public class YTViewActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Here "vid" is a bare YouTube id. A copy of the intent carries its page URL to the web
        // player, and the intent itself keeps the id for a recreated activity.
        Intent intent = new Intent(getIntent());
        intent.putExtra("vid", "https://www.youtube.com/embed/" + getIntent().getStringExtra("vid"));
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }
}
