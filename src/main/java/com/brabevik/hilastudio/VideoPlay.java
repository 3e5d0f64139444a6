/*
 * Plays the video whose address comes in the intent's "url" extra, using standard media controls.
 * Any exception during setup, such as a missing extra making Uri.parse fail, shows a short "Error
 * connecting" toast instead.
 */
package com.brabevik.hilastudio;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlay extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        String url;
        try {
            url=getIntent().getStringExtra("url");
            VideoView _videoView = findViewById(R.id.player_view);

            MediaController controller = new MediaController(this);
            // Anchoring to the video view places the control bar over the video.
            controller.setAnchorView(_videoView);

            Uri video = Uri.parse(url);
            _videoView.setMediaController(controller);
            _videoView.setVideoURI(video);
            _videoView.start();
        }catch (Exception e)
        {
            Toast.makeText(this,"Error connecting",Toast.LENGTH_SHORT).show();
        }
    }
}
