/*
 * Launches VideoPlay twice. With a url extra, the VideoView must have been given that URI and told
 * to start. With no extra, the activity is expected to show the "Error connecting" toast instead.
 * Robolectric's shadow only records the URI and the state, so nothing is fetched.
 */
package com.brabevik.hilastudio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayTest extends AppTest {

    @Test
    public void thePlayerIsGivenTheUrlAndStartedOrAToastSaysItCannotConnect() {
        String url = "https://videos.example/pilates.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlay.class).putExtra("url", url);
        VideoPlay play = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
        VideoView video = play.findViewById(R.id.player_view);
        assertEquals(url, shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // This intent has no url extra.
        Robolectric.buildActivity(VideoPlay.class).setup();
        assertEquals("Error connecting", ShadowToast.getTextOfLatestToast());
    }
}
