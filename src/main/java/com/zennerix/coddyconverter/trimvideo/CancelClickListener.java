/*
 * Cancels a running trim from the progress dialog. It flags the activity's TrimTask as cancelled,
 * writes q and exit to the process's input, destroys the process and dismisses the dialog.
 */
package com.zennerix.coddyconverter.trimvideo;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

import unnamed.TrimTask;

/**
 * 
 * 
 * Cancels the running trim when the dialog's cancel button is pressed
 * 
 * 
 */
final class CancelClickListener implements SweetAlertDialog.OnSweetClickListener {

    private trimActivity activity;
    
    
    CancelClickListener(trimActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public final void onClick(SweetAlertDialog sweetAlertDialog) {
        
    	TrimTask converter = activity.converter;
    	
    	try {
    		converter.cancelled = true;
    		
    		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(converter.process.getOutputStream()));
            out.write("q\n");
            out.write("exit\n");
            out.close();
            converter.process.destroy();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    	
    	
        // This line is reached even when cancelling threw, because the catch above only logs.
        activity.progressDialog.dismiss();
        
    }
}
