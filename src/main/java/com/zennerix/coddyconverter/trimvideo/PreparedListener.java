/*
 * Once the player is prepared, it copies the current marks into the last-seen marks and fills an
 * end mark of 0 or less with the full duration. It then refreshes both labels and seeks to the
 * start mark.
 */
package com.zennerix.coddyconverter.trimvideo;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    private trimdealer activity;
    
    
    PreparedListener(trimdealer activity) {
    	this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
    	try {
			activity.lastStartMs = activity.startMs;
			
			if (activity.endMs <= 0)
			{
				activity.endMs = activity.durationMs;
			}
			activity.lastEndMs = activity.endMs;
			
			activity.updateStartLabel();
			activity.updateEndLabel();
			
			activity.videoView.seekTo((int) activity.startMs);

		} catch( Exception e) {
	 		e.printStackTrace();
	     }
    }
}
