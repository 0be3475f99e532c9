package com.zennerix.coddyconverter.audioplayer;

import unnamed.PlaybackSeekBar;

/**
 * Seek bar listener that moves the owner's MediaPlayer to the chosen time.
 */
public final class player$1 implements PlaybackSeekBar.SeekListener {
    final player owner;

    public player$1(player player) {
        owner = player;
    }

    @Override
    public final void onSeek(Object current_time) {

        // current_time arrives as seconds in a Double, so 12.5 becomes 12500 ms. Ignored when
        // there is no player.
        long currentTimeMillis = (long) ((double) (Double) current_time * 1000);

        if (owner.mediaPlayer != null){
            owner.mediaPlayer.seekTo((int) currentTimeMillis);
        }

    }
}
