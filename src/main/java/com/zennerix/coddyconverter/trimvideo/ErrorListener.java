/*
 * Answers a playback error by switching the trim screen to its audio-only layout. It returns true
 * so the player treats the error as handled.
 */
package com.zennerix.coddyconverter.trimvideo;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    private trimdealer activity;
    
    
    ErrorListener(trimdealer activity) {
    	this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
       try{
           activity.showAudioOnly();
           } catch (Exception e) {
		 		e.printStackTrace();
		     }
       return true;
   }
}
