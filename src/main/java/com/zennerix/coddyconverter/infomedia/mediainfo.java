package com.zennerix.coddyconverter.infomedia;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerix.coddyconverter.R;
import com.zennerix.coddyconverter.audioplayer.player;
import com.zennerix.coddyconverter.metaVideoRetriever;

import java.io.File;

import unnamed.PlaybackSeekBar;
import unnamed.Utils;

/**
 * Shows one file's name, audio details and duration (extra FileToAdd) and plays it through
 * audioplayer.player. ConvertedList opens it with request 5 and reloads when it returns.
 */
public class mediainfo extends AppCompatActivity {

    String filePath;
    player player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediainfo);
        filePath = getIntent().getExtras().getString("FileToAdd");

        metaVideoRetriever mediaRetriever = new metaVideoRetriever();
        mediaRetriever.retrieveVideoInfo(filePath);
        ((TextView) findViewById(R.id.textDetailName)).setText(new File(filePath).getName());
        ((TextView) findViewById(R.id.textDetailAudio)).setText(getString(R.string.audio) + " " + mediaRetriever.audioInfo);
        ((TextView) findViewById(R.id.textDetailDuration)).setText(getString(R.string.duration) + " " + mediaRetriever.duration);

        player = new player();
        player.context = this;
        player.rootView = findViewById(android.R.id.content);
        player.durationMs = Utils.parseTimeToMillis(mediaRetriever.duration);
        player.visualizer = new PlaybackSeekBar(this, player.durationMs / 1000.0, new player.SeekBarListener(player));
        ((LinearLayout) findViewById(R.id.frameLayoutSeekbar)).addView(player.visualizer,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        player.resetPlayer();
    }

    // The play/stop control: starts playback, or stops it when a player is running.
    public void clickPlay(View v) {
        if (player.mediaPlayer != null) {
            player.resetPlayer();
            return;
        }
        try {
            player.mediaPlayer = new MediaPlayer();
            player.mediaPlayer.setOnPreparedListener(player);
            player.mediaPlayer.setOnCompletionListener(player);
            player.mediaPlayer.setOnErrorListener(player);
            player.mediaPlayer.setDataSource(filePath);
            player.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            player.onError(player.mediaPlayer, 0, 0);
            player.resetPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        player.resetPlayer();
        super.onDestroy();
    }
}
