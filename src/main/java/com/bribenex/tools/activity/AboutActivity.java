/*
 * Fills the about screen: its left title item closes the screen, and its version line shows 版本
 * plus the AppUtils version in the number font.
 */
package com.bribenex.tools.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bribenex.tools.R;
import com.bribenex.util.AppUtils;

/** Shows the app's version. */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.title)).setText("关于");
        findViewById(R.id.left_title).setOnClickListener(v -> finish());
        TextView version = findViewById(R.id.version);
        version.setTypeface(AppUtils.getNumberFont(this));
        version.setText("版本 " + AppUtils.getVersion(this));
    }
}
