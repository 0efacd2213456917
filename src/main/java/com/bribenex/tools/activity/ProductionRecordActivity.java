/*
 * Shows the production record menu: a back label finishes the activity, one button opens
 * MyAccountActivity and another opens SelectActivity. It keeps no state and sends no requests
 * itself. Each choice starts the next activity on top of this one, so going back returns here.
 */
package com.bribenex.tools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bribenex.tools.R;

/**
 * 生产入口
 */

public class ProductionRecordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_record);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("生产记录");
        TextView left_title = (TextView) findViewById(R.id.left_title);
        left_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens MyAccountActivity; this activity stays open, so back returns to the menu.
        Button startproduction = (Button)findViewById(R.id.startproduction);
        startproduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductionRecordActivity.this, MyAccountActivity.class);
                startActivity(intent);
            }
        });
        // Opens the record list, which loads its records when it starts.
        Button all = (Button)findViewById(R.id.all);
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductionRecordActivity.this,SelectActivity.class);
                startActivity(intent);
            }
        });
    }
}
