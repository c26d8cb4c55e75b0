package com.talvelor.whatsapp_retriver;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays Menu2.videos at the "position" extra.
 */
public class videoplay extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplay);
        videoView = findViewById(R.id.video);
        // Without the extra, index 0 is played. Menu2.videos must already be filled when this
        // activity opens.
        videoView.setVideoURI(Uri.parse(Menu2.videos.get(getIntent().getIntExtra("position", 0))));
        videoView.start();
    }
}
