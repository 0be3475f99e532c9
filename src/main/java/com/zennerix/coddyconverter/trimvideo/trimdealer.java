/*
 * Drives the trim timeline. initialize binds the playback, stop, nudge and flag buttons from a
 * supplied root view and sets the marks to the whole duration. It points the VideoView at playable
 * files, hides the player for any other extension, and builds a RangeSeekBar2 whose callbacks move
 * the marks. startMs and endMs are the trim marks in milliseconds that trimActivity hands to the
 * worker. lastStartMs and lastEndMs hold the previous marks, so a range change can tell which end
 * moved. Playback runs from the start mark under progressTicker, posted every 40 ms, until it
 * nears the end mark.
 */
package com.zennerix.coddyconverter.trimvideo;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennerix.coddyconverter.R;

import java.io.File;

import unnamed.ConverterState;
import unnamed.RangeSeekBar2;
import unnamed.Utils;

/**
 * 
 * 
 * Controls video trimming.
 * 
 * 
 *
 */
public class trimdealer extends AppCompatActivity {
	
	/**
	 * 
	 * Variables & Objects
	 * 
	 */  
	private Context context;
	private View rootView;
	public String videoPath;
	private Uri videoUri;
	private LinearLayout seekBarLayout;
	RangeSeekBar2 rangeSeekBar;	
	VideoView videoView;
	ProgressBar progressBar;
	private RelativeLayout controlLayout;
	private String videoFilePath;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView currentTimeText;
	private ImageButton playButton;
	private ImageButton flagStartButton;
	private ImageButton flagEndButton;
	private int mediaType = 1;
	
	/**
	 * Total media length in milliseconds as passed to initialize; end_more never pushes endMs past
	 * it.
	 */
	long durationMs; 
	public long startMs;
	public long endMs;
	
	/**
	 * Marks seen at the last update; onRangeChanged compares against them to decide which end to
	 * seek to.
	 */
	long lastStartMs;
	long lastEndMs;
	
	/**
	 * True after a mid-way pause, stop or scrub, so the next play resumes from the current
	 * position instead of seeking to startMs.
	 */
	private boolean isPaused = false;
	
	/**
	 * Created with the constructing thread's looper; playbackHandler carries the progressTicker
	 * loop.
	 */
	Handler playbackHandler = new Handler();
	Handler seekHandler = new Handler();
	
	
	  
	/**
	 * 
	 * Main Initialization Function
	 * 
	 * @param context Context used for the timeline and system services
	 * @param videoPath Video file path
	 * @param durationMs Duration of the media in milliseconds
	 * @param rootView View holding the trim controls
	 * @param mediaType 1 for video, 2 for audio only
	 */ 	
	public final void initialize(Context context, 
			                     String videoPath, 
			                     long durationMs, 
			                     View rootView, 
			                     int mediaType) 
	{    
		// Set Up Vars
	    this.context = context;
	    this.videoPath = videoPath;
	    this.rootView = rootView;
	    this.durationMs = durationMs;
	    this.mediaType = mediaType;
		
		// Main Controls
	    controlLayout = (RelativeLayout) this.rootView.findViewById(R.id.layoutControl);

		// Trim Controls (Flags) 
		videoView = (VideoView) this.rootView.findViewById(R.id.videoview);
	    currentTimeText = (TextView) this.rootView.findViewById(R.id.currentVideoPosition);
	    startTimeText = (TextView) this.rootView.findViewById(R.id.startVideoPosition);
	    endTimeText = (TextView) this.rootView.findViewById(R.id.endVideoPosition);
		
		playButton = (ImageButton) this.rootView.findViewById(R.id.play);
		// Each button forwards to the public method of the same purpose below, passing the clicked
		// view.
		playButton.setOnClickListener(
				
				new View.OnClickListener()
				{			
				   @Override
				   public void onClick (View view)
				   {
				       clickplay(view);
				   }
				});
		
		
		ImageButton stopButton = (ImageButton) this.rootView.findViewById(R.id.stop);
		stopButton.setOnClickListener(
				
				new View.OnClickListener()
				{			
				    @Override
				    public void onClick (View view)
				    {
				       stopVideo(view);
				    }
				});
		
		
		ImageButton start_less = (ImageButton) this.rootView.findViewById(R.id.btnStartLess);
		start_less.setOnClickListener(
				
				new View.OnClickListener()
				{			
				   @Override
				   public void onClick (View view)
				   {
				       start_less(view);
				   }
				});

		
		ImageButton start_more = (ImageButton) this.rootView.findViewById(R.id.btnStartMore);
		start_more.setOnClickListener(
				
				new View.OnClickListener()
				{			
				   @Override
				   public void onClick (View view)
				   {
					   start_more(view);
				   }
				});
		
		
		ImageButton end_less = (ImageButton) this.rootView.findViewById(R.id.btnEndLess);
		end_less.setOnClickListener(
				
				new View.OnClickListener()
				{			
				   @Override
				   public void onClick (View view)
				   {
					   end_less(view);
				   }
				});
		
		
		ImageButton end_more = (ImageButton) this.rootView.findViewById(R.id.btnEndMore);
		end_more.setOnClickListener(
				
				new View.OnClickListener()
				{			
				   @Override
				   public void onClick (View view)
				   {                      
					   end_more(view);
				   }
				});
		
		
		flagStartButton = (ImageButton) this.rootView.findViewById(R.id.flagstart);
		flagStartButton.setOnClickListener(
				
				new View.OnClickListener()
				{			
				   @Override
				   public void onClick (View view)
				   {                      
					   setStartToPosition(view);
				   }
				});
		
		
		flagEndButton = (ImageButton) this.rootView.findViewById(R.id.flagend);
		flagEndButton.setOnClickListener(new View.OnClickListener()
				{			
				   @Override
				   public void onClick(View view)
				   {
					   setEndToPosition(view);
				   }
				});
		
		progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressSeek);
		
		// The seek spinner is optional in the layout and is hidden when present.
		if ( progressBar != null)
				progressBar.setVisibility(View.GONE);
		
		// Set Initial State Of Vars
		videoFilePath = "";
		// The marks start at the full range, 0 to durationMs. The last marks start at 0 until
		// PreparedListener or showAudioOnly copies the real ones in.
		startMs = 0;
    	endMs = this.durationMs; 
    	lastStartMs = 0;
    	lastEndMs = 0;
    	
		currentTimeText.setText(ConverterState.elapsedTime);
		
		// Check If Received Parameter Is Valid
		videoFilePath = videoPath;
		// With a null or empty path nothing is loaded and videoUri stays null, so the play and
		// flag buttons then do nothing.
		if( videoFilePath != null && !videoFilePath.equals("") )
		{	
			// Check If Video Can Be Played Back
			videoUri = Uri.fromFile(new File(videoFilePath));
			boolean videoPlayer = false;
			
			// Clear the state for seekbar for new usage
			try
			{
				seekBarLayout = (LinearLayout) this.rootView.findViewById(R.id.layoutSeekBar);
				seekBarLayout.removeAllViews();
				
				// Cleared after emptying the layout so the check below builds a fresh timeline for
				// this file.
				rangeSeekBar = null;
		    	
		    	currentTimeText.setText(ConverterState.elapsedTime);
					    	
		    	controlLayout.setVisibility(View.VISIBLE);
				TextView currentVideoPosition = (TextView) rootView.findViewById(R.id.currentVideoPosition);
					currentVideoPosition.setVisibility(View.VISIBLE);
		    
	        	String ext = Utils.getFileExtension(videoFilePath);
	        	
	        	// Only these extensions, in any case, go to the VideoView; any other, such as ape
	        	// or mpc, takes the audio-only layout directly. Example: clip.WEBM is loaded,
	        	// song.ape is not.
	        	if (ext.compareToIgnoreCase("mp3") == 0) {
                	videoPlayer = true;
	        	} else if(ext.compareToIgnoreCase("flac") == 0) {
	        		videoPlayer = true; 
	        	} else if (ext.compareToIgnoreCase("aac") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("m4a") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("wav") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("ogg") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("aiff") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("wma") == 0) {
	        		videoPlayer = true;
	        	} else if(ext.compareToIgnoreCase("amr") == 0) {
	        		videoPlayer = true; 
	        	} else if (ext.compareToIgnoreCase("mp4") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("flv") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("webm") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("asf") == 0) {
	        		videoPlayer = true;
	        	} else if (ext.compareToIgnoreCase("wmv") == 0) {
	        		videoPlayer = true;
	        	} else {
	        		videoPlayer = false;
	        	}
		        	
	        	if ( videoPlayer == true )
		        {
		        	videoView.setVideoPath(videoFilePath);
		            videoView.requestFocus();
		            
		            // If the player then fails on the file, ErrorListener falls back to the
		            // audio-only layout; on success PreparedListener sets the marks and labels.
		            videoView.setOnErrorListener(new ErrorListener(this));
		            
		            videoView.setOnPreparedListener(new PreparedListener(this));

		        }
		    	else
				{
					showAudioOnly();
				}
					
			}catch( Exception e)
		    {
			 		e.printStackTrace();
			}
		}
		
		
		// Update TimeStamps In Flags
		updateStartLabel();
		updateEndLabel();
		
		// Set Up Timline
		if( rangeSeekBar == null )
		{
			// Timeline values are in seconds: a 90500 ms file gives a range of 0.0 to 90.5, and
			// the end handle goes to 90500 / 1000 = 90.5.
			rangeSeekBar = new RangeSeekBar2(0.0, 
		                        durationMs / 1000.0,
		                        this.context);
			
			// startMs is still 0 here, so the start handle sits at the left edge.
			rangeSeekBar.setStartValue(Double.valueOf(startMs));
			rangeSeekBar.setEndValue((double)endMs / 1000);
			
			rangeSeekBar.dirty = true;
			
			rangeSeekBar.valueChangeListener = new RangeSeekBar2.ValueChangeListener() {
				
				@Override
				public void onValueChanged(Object value) {
					
					// The scrubbed value is in seconds, so 12.34 becomes 12340 ms, raised to
					// startMs when below it. Positions at or past endMs are ignored. Otherwise the
					// video seeks there and isPaused is set, so the next play resumes from this
					// spot.
					long currentPos = (long)(1000 * (Double)value) ;
					
					if( currentPos < startMs )
					{
						  currentPos = startMs;
					}
					
					if( currentPos < endMs )
					{

						isPaused = true;
						videoView.seekTo( (int) currentPos );
						currentTimeText.setText(Utils.formatTimeWithTenths(videoView.getCurrentPosition()));

						float dur = durationMs / 1000.0F;
						float curSec = (float)videoView.getCurrentPosition() / 1000;

						rangeSeekBar.setProgress( curSec, dur );

					}

				}
			};
			
			rangeSeekBar.rangeChangeListener = new RangeSeekBar2.RangeChangeListener() {
				
				@Override
				public void onRangeChanged(Object start, Object end) {
					Double from = (Double) start;
					Double to = (Double) end;
		    	  try {
						rangeSeekBar.dirty = true;
						
						// Handles report seconds, so both marks are converted to milliseconds.
						// Only the moved end is sought to and relabelled, and the start is checked
						// first. If both changed, only the start is updated now; the end is
						// handled on a later change where the start stays put.
						endMs = (long)(1000 * to);
						startMs = (long)(1000 * from);

						// Clearing isPaused makes the next play restart from startMs.
						isPaused = false;

						if ( startMs != lastStartMs )
						{
							videoView.seekTo( (int) startMs );
							lastStartMs = startMs;
							updateStartLabel();
						}
						else
						if ( endMs != lastEndMs )
						{
							videoView.seekTo( (int) endMs );
							lastEndMs = endMs;
							updateEndLabel();
						}
						
		 		} catch( Exception e)
			     {
				 		e.printStackTrace();
				 }

			   }
			};

	    	seekBarLayout.addView(rangeSeekBar);

			// Resets the timeline's drawing rects and loader state for this file before handing it
			// the media type, duration and path.
			try
			{
			    // Pass data to the timeline and stop any running loaders
				rangeSeekBar.frameRect = new Rect();
				rangeSeekBar.sourceRect = new Rect();
				rangeSeekBar.destRect = new Rect();
				rangeSeekBar.boundsRect = new RectF();
				rangeSeekBar.mediaType = mediaType;
				// durationMs is zeroed while any running preview or thumbnail threads are
				// interrupted, and only then set to the real length, cast to int.
				rangeSeekBar.durationMs = 0;
				if (rangeSeekBar.previewThread != null && !rangeSeekBar.previewThread.isInterrupted())
				{
					rangeSeekBar.previewThread.interrupt();
				}
				if (rangeSeekBar.thumbnailThread != null && !rangeSeekBar.thumbnailThread.isInterrupted())
				{
					rangeSeekBar.thumbnailThread.interrupt();
				}
				rangeSeekBar.durationMs = (int) durationMs;
				rangeSeekBar.filePath = videoFilePath;
				rangeSeekBar.loaded = false;
				rangeSeekBar.loadedCount = 0;
				rangeSeekBar.context = rangeSeekBar.getContext();

	    	}catch( Exception e)
		     {
			 		e.printStackTrace();
			 }

	    }
			
	}
 	
	/**
	 * 
	 * Handling audio files
	 * 
	 */  
	final void showAudioOnly()
	{
		// Hides the player controls, main view and position label, then settles the marks as
		// PreparedListener does. An end mark of 0 or less becomes durationMs, and both last marks
		// copy the current ones.
		try
		{
			controlLayout.setVisibility(View.GONE);
			LinearLayout layoutMainView = (LinearLayout) rootView.findViewById(R.id.layoutMainView);
			layoutMainView.setVisibility(View.GONE);
			TextView currentVideoPosition = (TextView) rootView.findViewById(R.id.currentVideoPosition);
			currentVideoPosition.setVisibility(View.GONE);

			lastStartMs = startMs;

			if ( endMs <= 0 )
			{
				endMs = durationMs;
			}
			lastEndMs = endMs;
			
		 	updateStartLabel();
			updateEndLabel();

	   }catch( Exception e)
		{
		 	e.printStackTrace();
		}
 	}
	
	
	/**
	 * 
	 * Start and end time labels
	 * 
	 */    
    final void updateStartLabel()
    {
		// Both labels format the millisecond marks with Utils.formatTimeWithTenths; every mark
		// change below calls the matching update.
		startTimeText.setText( Utils.formatTimeWithTenths (startMs) );
    }
        
    
    final void updateEndLabel()
    {
		endTimeText.setText( Utils.formatTimeWithTenths (endMs) );
    }



	
    
	/**
	 * 
	 * Video player UI handling
	 * 
	 */ 
    // Updates the position label while playing and the timeline every sixth tick;
    // runs every 40 ms and pauses near the end mark.
    int tickCount = 0;
	/**
	 * tickCount is not reset on pause or stop, so after a restart the first timeline update can
	 * come in fewer than six ticks.
	 */
	final Runnable progressTicker = new Runnable(){

    @Override
    public void run() {
       try {       
       		tickCount++;
       		currentTimeText.setText( Utils.formatTimeWithTenths (videoView.getCurrentPosition()) );

				float dur = durationMs / 1000.0F;
				float curSec = (float)videoView.getCurrentPosition() / 1000;

   	            // At 40 ms per tick, the timeline progress updates about every 240 ms, while the
   	            // position label updates on every tick.
   	            if ( tickCount >= 6 )
			    {
			         rangeSeekBar.setProgress( curSec, dur );
			       	 tickCount = 0;
			    }

				// Stops within 150 ms of the end mark. Otherwise the ticker reposts itself, so the
				// loop ends only here, on pause or stop, or on an exception.
				if (videoView.getCurrentPosition() >= endMs - 150){
					pausePlayback();
				}
				else {
					playbackHandler.postDelayed(progressTicker, 40);
				}
       		
       	} catch(Exception e){ 
       	 	e.printStackTrace();
       	}
        
       }
    };
	
	public final void pausePlayback() {
		// Acts only while the video is playing. It resets the timeline progress to 0, shows the
		// start time, pauses, clears isPaused and seeks back to startMs, so the next play starts
		// at the start mark. It removes no pending posts; the ticker calls it instead of
		// reposting.
		try {
            if (this.videoView.isPlaying()) {

				float dur = durationMs / 1000.0F;
				rangeSeekBar.setProgress( 0.0, dur  );

				currentTimeText.setText( Utils.formatTimeWithTenths ((int) startMs));
				this.videoView.pause();
				isPaused = false;
				this.videoView.seekTo((int) this.startMs);

				playButton.setImageResource(R.drawable.play);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopVideo(View view) {
		// Unlike pausePlayback, this runs whether or not playback is active and removes any
		// pending ticker post. It sets isPaused, but the seek to startMs means the next play still
		// begins at the start mark.
		try {
	        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
	        vibrator.vibrate(15);

	        float dur = durationMs / 1000.0F;
			rangeSeekBar.setProgress( 0.0, dur );

			currentTimeText.setText( Utils.formatTimeWithTenths ((int) startMs));
	        videoView.pause();
			playbackHandler.removeCallbacks(progressTicker);
			isPaused = true;
	        videoView.seekTo( (int) startMs );
	        playButton.setImageResource(R.drawable.play);

		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
    
	public void clickplay(View view) {
		// Toggles playback; without a loaded file (videoUri null) the tap does nothing, not even
		// vibrate. Starting seeks to startMs unless isPaused is set, then posts the ticker 40 ms
		// out. Pausing removes the ticker and sets isPaused, so the next start resumes in place.
		try {
			if(videoUri != null)
			{
		        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		        vibrator.vibrate(15);
		
		        if(videoView.isPlaying() == false)
		        {
		        	if ( isPaused == false )
		        	{
		        		videoView.seekTo( (int) startMs );
		        	}
					isPaused = false;
		        	videoView.start();
					playbackHandler.postDelayed(progressTicker, 40);
		            playButton.setImageResource(R.drawable.pause);
		        }
		        else
				{
		            videoView.pause();
					playbackHandler.removeCallbacks(progressTicker);
					isPaused = true;
		            playButton.setImageResource(R.drawable.play);
		        }
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 
	 * Trim flags and fine adjustment
	 * 
	 */ 	
	public void setEndToPosition(View view) {
		try {
			if(videoUri != null)
			{
		        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		        vibrator.vibrate(15);
		        
		        // Takes the current playback position in milliseconds as the end mark. lastEndMs
		        // is updated so a following range callback sees no end change.
		        endMs = videoView.getCurrentPosition();
		        rangeSeekBar.setEndValue((double)endMs / 1000);
				updateEndLabel();
				lastEndMs = endMs;
				videoView.seekTo((int) endMs);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void setStartToPosition(View view) {
		try {
			if(videoUri != null)
			{
		        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
		        vibrator.vibrate(15);
		        
		        // Same as for the end mark, but without a seek, since the player already sits at
		        // this position.
		        startMs = videoView.getCurrentPosition();
		        rangeSeekBar.setStartValue(((double)startMs / 1000));
				updateStartLabel();
				lastStartMs = startMs;
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void start_less(View view) {
		try {
	        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
	        vibrator.vibrate(20);
	        // Nudges the start back 100 ms only if it stays at or above 0, so 50 stays 50 and 250
	        // becomes 150.
	        if ( ( startMs - 100 ) >= 0) {
	        	startMs = startMs - 100;
				rangeSeekBar.setStartValue(((double)startMs / 1000));
				updateStartLabel();
				lastStartMs = startMs;
				videoView.seekTo( (int) startMs );
	        }
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void start_more(View view) {
		try {
	        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
	        vibrator.vibrate(20);
	        
			// Moves the start 100 ms later only while it stays below endMs. With endMs 5000, a
			// start of 4900 is left alone and 4850 becomes 4950.
			if ((startMs + 100) < endMs) {
				startMs = startMs + 100;
				rangeSeekBar.setStartValue(((double)startMs / 1000));
				updateStartLabel();
				lastStartMs = startMs;
				videoView.seekTo((int) startMs);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void end_less(View view) {
		try {
	        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
	        vibrator.vibrate(20);
	        
			// Pulls the end back 100 ms only while it stays above startMs.
			if ((endMs - 100) > startMs) {
				endMs = endMs - 100;
				rangeSeekBar.setEndValue(((double)endMs / 1000));
				updateEndLabel();
				videoView.seekTo((int) endMs);
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void end_more(View view) {
		try {
	        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
	        vibrator.vibrate(20);
			
	        // Extends the end 100 ms only while it stays at or below durationMs. With durationMs
	        // 10000, an end of 9950 stays and 9900 becomes 10000.
	        if  ((endMs + 100) <=  durationMs ){
				endMs = endMs +100;
				rangeSeekBar.setEndValue(((double)endMs / 1000));
				updateEndLabel();
				
				lastEndMs = endMs;
				
				videoView.seekTo( (int) endMs );
	        }
		} catch( Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
