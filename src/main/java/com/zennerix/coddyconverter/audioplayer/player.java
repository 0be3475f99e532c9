/*
 * Drives audio playback for a view tree held in rootView, switching it between an idle state and a
 * playing state. onPrepared starts the MediaPlayer, swaps the header for the seek bar and time
 * labels, and starts updateProgress, which reposts itself every 100 ms on handler while playback
 * continues. When playback completes, or updateProgress finds it stopped, resetPlayer releases the
 * MediaPlayer and restores the idle layout; onError restores the same layout after showing a
 * dialog. rootView and context must be assigned before any of these run, because every method
 * looks up views and strings through them. SeekBarListener maps seek bar drags back onto
 * mediaPlayer.
 */
package com.zennerix.coddyconverter.audioplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennerix.coddyconverter.R;

import java.util.Random;

import unnamed.PlaybackSeekBar;
import unnamed.Utils;



public class player extends AppCompatActivity  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {



    public MediaPlayer mediaPlayer;
    public String currentTitle;
    public View rootView;
    public Context context;
    public LinearLayout seekbarLayout;
    /**
     * Total length used for the seek bar fraction; updateProgress divides it by 1000, so it is
     * read as milliseconds, and a value of 0 keeps the bar at the start.
     */
    public long durationMs;
    /**
     * When non-null, this is shown as the idle header instead of a randomly chosen built-in image.
     */
    public Drawable headerDrawable;

    /**
     * May be null; updateProgress then skips seek bar drawing but still updates the time labels.
     */
    public PlaybackSeekBar visualizer;
    //Used for animation
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Created with the no-argument constructor, so posted progress updates run on the looper of
     * the thread that constructs this object.
     */
    private final Handler handler = new Handler();
    ImageView headerView;

    private long lastPosition = 0;
    private long lastDuration = 0;

    /**
     * Counts 100 ms ticks so the seek bar is redrawn only on every fifth tick, about twice a
     * second.
     */
    int updateCounter = 0;

    public player( ) {

    }

    /**
     * Stops and releases any current MediaPlayer and sets it to null, so later calls and the
     * progress loop see no player, then restores the play button, hides the seek bar and times,
     * and shows the header and detail texts. Each part has its own catch, so a failure while
     * releasing still lets the layout reset run.
     */
    public final void resetPlayer(){

        try{
            if (mediaPlayer != null){
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;


            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {

            ((ImageView)rootView.findViewById(R.id.imageView)).setBackgroundResource(R.drawable.tool_icon_play);
            ((TextView)rootView.findViewById(R.id.textView)).setText(this.context.getString(R.string.play));

            ((LinearLayout)rootView.findViewById(R.id.frameLayoutSeekbar)).setVisibility(LinearLayout.GONE);
            ((LinearLayout)rootView.findViewById(R.id.playerTimeLayout)).setVisibility(LinearLayout.GONE);

            try{
                Drawable theheader = null;
                if (headerDrawable != null){
                    headerView = (ImageView)rootView.findViewById(R.id.header);
                    headerView.setBackground(headerDrawable);
                }
                else {


                    // nextInt(3) yields 0, 1 or 2: 1 picks audiobackground, 2 picks
                    // headerlibrary1, and 0 falls to the else branch and picks headerlibrary2.
                    Random rand = new Random();
                    int pick = rand.nextInt(3);

                    if (pick == 1){
                        theheader = ContextCompat.getDrawable(context, R.drawable.audiobackground);
                        headerView = (ImageView)rootView.findViewById(R.id.header);
                        headerView.setBackground(theheader);

                    }
                    else if (pick == 2){
                        theheader = ContextCompat.getDrawable(context, R.drawable.headerlibrary1);
                        headerView = (ImageView)rootView.findViewById(R.id.header);
                        headerView.setBackground(theheader);

                    }
                    else {
                        theheader = ContextCompat.getDrawable(context, R.drawable.headerlibrary2);
                        headerView = (ImageView)rootView.findViewById(R.id.header);
                        headerView.setBackground(theheader);

                    }
                }

                fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.welcome_fade_in_scale);
                // fillAfter keeps the header at the animation's final state once the 1500 ms
                // fade-in ends, instead of snapping back.
                fadeInAnimation.setDuration(1500);
                fadeInAnimation.setFillAfter(true);

                fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.welcome_fade_out);
                fadeOutAnimation.setDuration(5000);
                fadeOutAnimation.setFillAfter(true);
                headerView.startAnimation(fadeInAnimation);




            }
            catch (Exception e){
                e.printStackTrace();
            }


            ((ImageView)rootView.findViewById(R.id.header)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.textDetailAudio)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.textDetailDuration)).setVisibility(View.VISIBLE);

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // done .. reset
        resetPlayer();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            Utils.showErrorDialog(this.context,this.context.getString(R.string.errorplay));

            // hide the seekbar and time layouts
            ((LinearLayout) rootView.findViewById(R.id.frameLayoutSeekbar)).setVisibility(LinearLayout.GONE);
            ((LinearLayout) rootView.findViewById(R.id.playerTimeLayout)).setVisibility(LinearLayout.GONE);
            ((ImageView)rootView.findViewById(R.id.imageView)).setBackgroundResource(R.drawable.tool_icon_play);
            ((TextView)rootView.findViewById(R.id.textView)).setText(this.context.getString(R.string.play));
            ((ImageView)rootView.findViewById(R.id.header)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.textDetailAudio)).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.textDetailDuration)).setVisibility(View.VISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Returning false reports the error as unhandled, which under the MediaPlayer contract
        // leads to the completion listener being called as well.
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        try {

            mp.getDuration();

            ((ImageView)rootView.findViewById(R.id.header)).setVisibility(View.GONE);
            ((LinearLayout)rootView.findViewById(R.id.frameLayoutSeekbar)).setVisibility(LinearLayout.VISIBLE);
            ((LinearLayout)rootView.findViewById(R.id.playerTimeLayout)).setVisibility(LinearLayout.VISIBLE);

            // Playback must start before updateProgress runs, because updateProgress calls
            // resetPlayer as soon as it finds mediaPlayer not playing.
            mp.start();
            this.updateProgress();

            ((ImageView)rootView.findViewById(R.id.imageView)).setBackgroundResource(R.drawable.tool_icon_stop);
            ((TextView)rootView.findViewById(R.id.textView)).setText(this.context.getString(R.string.stop));

        } catch (Exception e) {
            // A failure while starting or updating the views leaves the player paused rather than
            // playing without its controls.
            mp.pause();
        }
    }


    /**
     * Reads position and duration from mediaPlayer, refreshes the seek bar fraction and the
     * elapsed and total labels, then reposts itself after 100 ms while playing. The loop ends when
     * mediaPlayer is null, with no further action, or when it is not playing; resetPlayer then
     * releases it and sets it to null, so nothing more is queued.
     */
    public final void updateProgress() {



        try {

            updateCounter += 1;

            long currentDuration = 0;
            long totalDuration = 0;
            float length = 0;
            float position = 0;

            if (mediaPlayer != null) {
                currentDuration = mediaPlayer.getCurrentPosition();
                totalDuration = mediaPlayer.getDuration();
                length = durationMs / 1000.0F;
                position = currentDuration / 1000.0F;

                // refresh the seek bar only every fifth update
                if (updateCounter >= 5) {
                    if (visualizer != null) {
                        try {
                            if (length > 0.0) {
                                // Fraction of the track played: with durationMs 120000 the length
                                // is 120.0 s, and at 30000 ms elapsed this sets 30.0 / 120.0 =
                                // 0.25.
                                visualizer.progress = (double) position / (double) length;
                            } else {
                                // A zero or negative length would divide by zero or give a
                                // meaningless fraction, so the bar is held at the start.
                                visualizer.progress = 0.0;
                            }
                        } catch (Exception e) {
                            visualizer.progress = 0.0;
                        }
                        visualizer.invalidate();

                    }
                    updateCounter = 0;
                }

                if (mediaPlayer.isPlaying()) {

                    TextView tvElapsed = (TextView) rootView.findViewById(R.id.txtPlayerElapsed);
                    TextView tvTotal = (TextView) rootView.findViewById(R.id.txtPlayerDuration);
                    //Displaying Elapsed Duration Label
                    tvElapsed.setText(Utils.formatTimeWithTenths(currentDuration));
                    tvTotal.setText(Utils.formatTimeWithTenths(totalDuration));
                }
            }

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // Run again after 100 milliseconds
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    };

                    handler.postDelayed(r, 100);

                } else {
                    resetPlayer();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static final class SeekBarListener implements PlaybackSeekBar.SeekListener {
        final player owner;

        public SeekBarListener(player player) {
            owner = player;
        }

        @Override
        public final void onSeek(Object current_time) {

            // The seek bar reports seconds as a Double, so 12.5 becomes 12500 ms; any other
            // argument type throws ClassCastException here.
            long currentTimeMillis = (long) ((Double) current_time * 1000);

            // Seeks are dropped when no player exists, for example after resetPlayer has released
            // it.
            if (owner.mediaPlayer != null){
                owner.mediaPlayer.seekTo((int) currentTimeMillis);
            }

        }
    }
}
