/*
 * Polls the static TrimTask state on the UI thread. While the task runs, each message updates the
 * dialog text and progress and schedules the next poll one second later. Once finished is set, it
 * clears the flag and dismisses the dialog. On success it scans the output and returns
 * resultExtraction 1 with the output path; on failure it returns 0 with an empty path. In both
 * cases it then finishes the activity.
 */
package com.zennerix.coddyconverter.trimvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zennerix.coddyconverter.R;

import unnamed.TrimTask;

/**
 * 
 * 
 * Progress Handler for the UI Interaction
 * 
 * 
 */
final class ProgressHandler extends Handler {

    private trimActivity activity;
    
    
    ProgressHandler(trimActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
        
        if (TrimTask.finished == true) {
            
            // reset state 
        	TrimTask.finished = false;
            
            // Dismiss dialog
        	try {
                activity.progressDialog.dismiss();
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
           
            // set result
            Intent mReturnIntent = new Intent();
            if (TrimTask.failed != true) {
            	
                // Update Media Scanner
        		activity.scanMediaFile(activity.outputPath);
                
                mReturnIntent.putExtra("resultExtraction", 1);
                mReturnIntent.putExtra("fileOut",activity.outputPath);
            	
            } else {
                mReturnIntent.putExtra("resultExtraction", 0);
                mReturnIntent.putExtra("fileOut","");
            }
            
            activity.setResult(Activity.RESULT_OK,mReturnIntent);
            
            
            // task done
        	activity.finish();
            
        } else {
        	
        	activity.progressDialog.setContentText(activity.outputPath + "\n\n" + activity.getString(R.string.conversion_done) + " " + TrimTask.lastLine);
            
            // Example: progress 5 with durationMs 10000 gives 5 * 1000 / 10000 = 0.5 for the
            // progress helper.
            float prog = TrimTask.progress * 1000.0F / activity.durationMs;
            activity.progressDialog.getProgressHelper().setInstantProgress(prog);
            
            // poll again in one second
            trimActivity.progressHandler.sendEmptyMessageDelayed(0, 1000);
        }
        

	}
}
