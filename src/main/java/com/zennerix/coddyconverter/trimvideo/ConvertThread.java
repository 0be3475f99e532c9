package com.zennerix.coddyconverter.trimvideo;

import java.io.File;

import unnamed.ConverterState;
import unnamed.TrimTask;
import unnamed.Utils;

/**
 * 
 * 
 * The Conversion Worker
 * 
 * 
 */
final class ConvertThread extends Thread {
	
	private trimActivity activity;
	
	ConvertThread(trimActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void run() {
    	
        try {
			File inFile = new File(activity.filePath);
			String fileName = inFile.getName();
			inFile.getParent();
			String baseDir = ConverterState.BASE_DIR;
			// Output length is the span between the marks, e.g. 5000 to 12500 ms gives 7500.
			// ProgressHandler divides by this value.
			activity.durationMs = activity.trimmer.endMs - activity.trimmer.startMs;
			// A name without a dot makes substring throw; the catch below logs it and ends the job as failed.
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			
			// "clip.mp4" gives the base name "clip_Trim" in BASE_DIR with the input's extension
			// ".mp4".
			activity.outputPath = Utils.uniqueFilePath(baseDir,
					   					    fileName + "_Trim",
					   				 		"." + Utils.getFileExtension(activity.filePath) );
			
			activity.converter.trim( activity.trimmer.startMs , activity.durationMs, activity.filePath, activity.outputPath );

		} catch (Exception e) {
			e.printStackTrace();
			TrimTask.failed = true;
			TrimTask.finished = true;
		}
    }
}
