/*
 * Hosts one trim job. On create it takes the media path from the intent's data URI or from the
 * FileToAdd extra, and reads the file's duration. It picks media type 2 for audio extensions and 1
 * otherwise, then builds the trimdealer timeline, the TrimTask and the static ProgressHandler.
 * Choosing the trim menu item shows a progress dialog wired to CancelClickListener, starts the
 * handler's polling and launches a ConvertThread. The worker, handler and cancel listener all
 * share this activity's package fields, and any setup failure closes the activity.
 */
package com.zennerix.coddyconverter.trimvideo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zennerix.coddyconverter.R;
import com.zennerix.coddyconverter.metaVideoRetriever;

import java.io.File;
import java.net.URLDecoder;

import unnamed.TrimTask;
import unnamed.Utils;

/**
 * 
 * 
 * Owner of all trimming jobs
 * 
 * 
 *
 */
public class trimActivity extends AppCompatActivity {
	
	/**
	 * 
	 * Variables & Objects
	 * 
	 */  
	private metaVideoRetriever retriever;
	
	trimdealer trimmer;
	
	TrimTask converter;
		
	/**
	 * A new dialog is created for each run; ProgressHandler dismisses it on completion, or
	 * CancelClickListener dismisses it on cancel.
	 */
	SweetAlertDialog progressDialog;
	
	String filePath;
    /**
     * ConvertThread sets this to the trim length (end minus start), and ProgressHandler divides
     * the progress value by it.
     */
    long durationMs = 0;
    
    String outputPath;

	/**
	 * Static so ProgressHandler can repost to it; each onCreate replaces it with a handler bound
	 * to the newest activity.
	 */
	static Handler progressHandler;
	
	private int mediaType;
      
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trim_video_activity_dedi);
        
        try
        {
            
        	Intent i = getIntent();
        	
        	if(i.getData()!=null )
			{
				String file = i.getData().toString();
				
				if (file != null) {
					filePath = file;
					
					// Strips the file: prefix and percent-decodes the rest, so
					// file:/sdcard/My%20Clip.mp4 becomes /sdcard/My Clip.mp4.
					filePath = filePath.replace("file:", "");
					filePath = URLDecoder.decode(filePath,"UTF-8");
				}
			}
        	else
        	{
    			Bundle extras = getIntent().getExtras();
    			// With no data URI, the path comes from the FileToAdd extra; if the extras are
    			// missing this throws and the catch finishes the activity.
    			filePath = extras.getString("FileToAdd");
            
        	}
        	
        	retriever = new metaVideoRetriever();
        	
        	retriever.retrieveVideoInfo(filePath);
            
        	// 1 means video. The chain below switches to 2 when the extension, compared ignoring
        	// case, names an audio format, so MP3 and mp3 both give 2.
        	mediaType = 1;
        	
        	// audio-only files use media type 2
        	
        	String ext = Utils.getFileExtension(filePath);
        	
        	if (ext.compareToIgnoreCase("mp3") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("aac") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("wma") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("ogg") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("ac3") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("mp2") == 0) {
        		mediaType = 2;
        	}
        	else if(ext.compareToIgnoreCase("flac") == 0)
        	{
        		mediaType = 2; 
        	} else if (ext.compareToIgnoreCase("m4a") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("ape") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("wav") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("aiff") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("mpc") == 0) {
        		mediaType = 2;
        	} else if (ext.compareToIgnoreCase("ape") == 0) {
        		mediaType = 2;
        	}
        	else if (ext.compareToIgnoreCase("vorbis") == 0) {
        		mediaType = 2;
        	}
        	else if(ext.compareToIgnoreCase("amr") == 0)
        	{
        		mediaType = 2; 
        	}
        	else
        	{
        		mediaType = 1; 
        	}

        	
        	converter = new TrimTask();
        	
        	trimmer = new trimdealer();
            // The retriever's duration string is converted to milliseconds. The content root view
            // is passed so trimdealer finds its controls in this layout.
            trimmer.initialize(trimActivity.this, filePath, 
            		Utils.parseTimeToMillis(retriever.duration), findViewById(android.R.id.content), 
            		mediaType);
            
            progressHandler = new ProgressHandler(trimActivity.this);

        }
        	
			catch(Exception e)
        {
            
			
			// A failure while resolving the path or building the trimmer ends the activity without
			// setting a result.
			finish();
        }
        
        
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * Runs the media scanner on the given file if it is not empty
	 * 
	 * @param path Path of the new file
	 * @return 1 if the file was scanned, 0 otherwise
	 */  
	final int scanMediaFile(String path) 
	{		
		// Safely call the media scanner method
		int returnVal = 0;
		// Returns 1 only when the file has non-empty content and the scan call did not throw; a
		// missing file has length 0, so it is not scanned.
		try
		{
			File file = new File(path);
			if (file.length() > 0)
			{
				Utils.scanMediaFile(trimActivity.this, file);
				returnVal = 1;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return(returnVal);
	}
    
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trim_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        boolean result = true;
            
        // The dialog is non-cancelable, so during a run only its cancel button stops the job.
        if (id == R.id.menuTrimNow) {
        	
    		progressDialog = new SweetAlertDialog(trimActivity.this,SweetAlertDialog.PROGRESS_TYPE);
    		progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
    		progressDialog.getProgressHelper().setRimColor(Color.GRAY);
    		progressDialog.getProgressHelper().setInstantProgress(0);
    		
    		progressDialog.setTitleText(getString(R.string.service_running));
    		progressDialog.setCancelText(getString(R.string.cancel));
    		progressDialog.showCancelButton(true);
    		progressDialog.setCancelClickListener(new CancelClickListener(trimActivity.this));
    		progressDialog.setCustomImage(R.drawable.ic_action_trim);
    		progressDialog.setCancelable(false);
    		progressDialog.show();
	
	        // start progress updates
	        progressHandler.sendEmptyMessage(0);
	        
	    	// The handler's first message is sent before the worker starts. The handler then
	    	// reposts itself every second until TrimTask.finished is set.
	    	new ConvertThread(trimActivity.this).start();

        }
        else
        {
        	result= super.onOptionsItemSelected(item);
        }
            
        return result;
    }
	
	////////////////////////////////////////////////////////////////////////////////////////////////

}
