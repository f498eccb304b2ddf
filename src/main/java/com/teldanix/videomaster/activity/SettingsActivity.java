/*
 * Shows the settings screen with a toolbar whose Up arrow acts as Back, and fills in the absolute
 * path of the folder where finished videos are written.
 */
package com.teldanix.videomaster.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.R;

/**
 * Settings: shows where the videos are saved.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvSavePath = findViewById(R.id.tv_save_path);
        tvSavePath.setText(FileUtils.APP_DIRECTORY.getAbsolutePath());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow calls onBackPressed, so it returns to whatever screen opened settings;
        // returning true consumes the tap.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
