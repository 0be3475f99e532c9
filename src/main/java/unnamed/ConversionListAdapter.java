/*
 * Binds ConversionEntry items to the rows of a conversion list. Each getView call reuses or
 * inflates a row and highlights the row at selectedPosition. It then picks an icon by media type
 * and pause state, and fills in the file name, an HTML summary of the target format, the progress
 * bar and a status line. The status comes from the entry's flags: finished is checked first, with
 * failed and cancelled inside it, and running only for unfinished entries. Each status sets both
 * the status text and the bar's reached colour. Any exception while binding is printed, and the
 * possibly half-filled row is still returned.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zennerix.coddyconverter.R;

import java.util.ArrayList;

public final class ConversionListAdapter extends ArrayAdapter{
	
	/**
	 * Index of the highlighted row; -1 matches no position, so no row is highlighted until a
	 * caller sets it.
	 */
	public int selectedPosition=-1;

	/**
	 * getView reads entries from this list by position and casts them to ConversionEntry, so an
	 * item of any other type ends binding in the catch.
	 */
	private ArrayList items;

	public ConversionListAdapter(Context context,ArrayList items) {
		super(context, R.layout.row, items);
		
		try{
		this.items = items;
		}catch(Exception ex){ex.printStackTrace();}
	}	
	 int viewCount=0;
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		viewCount++;
        View v = convertView;
        
        try{
        // A null convertView means no recycled row is available, so a new one is inflated; a
        // recycled row keeps its old contents, which is why every field below is set again on each
        // call.
        if (v == null) {
            LayoutInflater vi = 
                (LayoutInflater)this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.row, null);
        }
        
        LinearLayout rowDetail = (LinearLayout)v.findViewById(R.id.LLRow);
        // Unselected rows are reset to transparent explicitly, because a recycled row may still
        // carry the highlight from an earlier position.
        if(selectedPosition==position)
        {
        rowDetail.setBackgroundColor(0x18B5C2CA);
        }
        else
        	rowDetail.setBackgroundColor(Color.TRANSPARENT);
        
        // A null entry skips all binding, leaving a recycled row showing whatever it held before.
        ConversionEntry entry = (ConversionEntry)this.items.get(position);        
        if (entry != null) {
        	
        	ImageView icon=(ImageView)v.findViewById(R.id.icon);
        	// mediaType 1 gets the video icon, or a thumbnail while paused; every other value gets
        	// the audio icon.
        	if(entry.settings.mediaType==1) {
        		if(entry.paused) {
        			// The thumbnail is read from TMP_DIR + uuid + ".jpg"; BitmapFactory.decodeFile
        			// returns null when the file can't be decoded, which leaves the icon empty.
        			icon.setImageBitmap(BitmapFactory.decodeFile(ConverterState.TMP_DIR+entry.uuid + ".jpg"));
        		} else {
        			icon.setImageResource(R.drawable.video);
        		}        		
        	} else {
        		icon.setImageResource(R.drawable.audio);
        	}
        	
            // Now we expect there to be 3 items at each row

        	TextView toptext = (TextView) v.findViewById(R.id.toptext);
        	TextView centerText = (TextView) v.findViewById(R.id.centerText);
        	TextView centerText2 = (TextView) v.findViewById(R.id.centerText2);
        	
        	NumberProgressBar progressConvert = (NumberProgressBar) v.findViewById(R.id.progressConvert);
            // The progress value is set for every entry, before the status branch picks the bar
            // colour.
            progressConvert.setProgress(entry.progress);
            
        	
        	
        	
        	
            if (toptext != null) {
                toptext.setText(entry.getFileName());
            	}
            
            

            // Example: format MP3, audioMode 0, bitrate 192, sampleRate 44100, channels 2 gives
            // "<conversion_to> <b>MP3</b> (192Kb/s CBR; 44100Hz; 2)", and the bold tag is rendered
            // by Utils.fromHtml.
            String srcOutText = getContext().getString(R.string.conversion_to) +  " <b>" + entry.settings.format + "</b> (";
            
            // FLAC and WAV, matched case-insensitively, skip the bitrate part; both branches then
            // close the text with the same sample-rate and channel suffix.
            if (entry.settings.format.compareToIgnoreCase("FLAC")!=0 && entry.settings.format.compareToIgnoreCase("WAV")!=0) {
        		// audioMode 0 means constant bitrate. Any other value uses vbrIndex to pick a range.
        		if (entry.settings.audioMode==0) {
        			srcOutText += entry.settings.bitrate + "Kb/s CBR; ";
        		} else {
        			// A vbrIndex outside 0 to 9 takes the default case, which prints the unit with
        			// no range.
        			switch(entry.settings.vbrIndex) {
        			case 0:
        				srcOutText += "220-260Kb/s VBR; ";
        				break;
        			case 1:
        				srcOutText += "190-250Kb/s VBR; ";
        				break;
        			case 2:
        				srcOutText += "170-210Kb/s VBR; ";
        				break;
        			case 3:
        				srcOutText += "150-195Kb/s VBR; ";
        				break;
        			case 4:
        				srcOutText += "140-185Kb/s VBR; ";
        				break;
        			case 5:
        				srcOutText += "120-150Kb/s VBR; ";
        				break;
        			case 6:
        				srcOutText += "100-130Kb/s VBR; ";
        				break;
        			case 7:
        				srcOutText += "80-120Kb/s VBR; ";
        				break;
        			case 8:
        				srcOutText += "70-105Kb/s VBR; ";
        				break;
        			case 9:
        				srcOutText += "45-85Kb/s VBR; ";
        				break;
        			default:
        				srcOutText += "Kb/s VBR; ";
        				break;
        			}
        		}
        		srcOutText += entry.settings.sampleRate +"Hz; " +  entry.settings.channels +")";
        	} else {
        		srcOutText += entry.settings.sampleRate +"Hz; " +  entry.settings.channels +")";
        	}
            
            if (centerText2 != null) {
            	
            	centerText2.setText(Utils.fromHtml(srcOutText));
            	
            		
            	}
            
            // A successful finished entry shows the success string; its bar colour is the same
            // value as the font colour of that text.
            if (entry.finished) {
            	if (!entry.failed) {
            		   if (centerText != null) {
                		   String completedtext="<font color=\"#0059FF\">"+ getContext().getString(R.string.conversion_success) +"</font>";
                		  centerText.setText(Utils.fromHtml(completedtext));
                 			
                         }
            		   progressConvert.setReachedBarColor(Color.parseColor("#ff0059ff"));
            		   
            	} else {
            		
            		// The failed bar colour matches the font colour used by all three failure
            		// messages below.
            		progressConvert.setReachedBarColor(Color.parseColor("#ffF70707"));
            		
            		// Cancellation takes precedence over errorText; a non-empty errorText is shown
            		// as is, and an empty one falls back to the generic error string.
            		if (!entry.cancelled) {
            			if (entry.errorText.length()>0) {
            				  if (centerText != null) {
                              	
                           	   String completedtext="<font color=\"#F70707\">"+ entry.errorText +"</font>";
                          		   centerText.setText(Utils.fromHtml(completedtext));                  
                              }
            				}
            			else {
            				 if (centerText != null) {
                               	
                          	   String completedtext="<font color=\"#F70707\">"+ getContext().getString(R.string.conversion_error) +"</font>";
                          		   centerText.setText(Utils.fromHtml(completedtext));                  
                             	}
            			}
            		} else {
            			if (centerText != null) {
                           	
                       	   String completedtext="<font color=\"#F70707\">"+ getContext().getString(R.string.conversion_cancelled) +"</font>";
                       		   centerText.setText(Utils.fromHtml(completedtext));                  
                          	}
            		}
            		
            	} 
            } else if (entry.running) {
            	progressConvert.setReachedBarColor(Color.parseColor("#BFFF00"));
            	// The status text is the same whether fps is null, empty or set: the speed string,
            	// then the speed with an "x", then elapsedText and duration, e.g. speed 2.5 gives
            	// "<convert_speed> 2.5x, <elapsed> / <duration>".
            	if (entry.fps!=null) {
            		if (entry.fps.length()>0) {
            			
            			if (centerText != null) {                      	
    	            		centerText.setText(getContext().getString(R.string.convert_speed) +  " " + entry.speed + "x, " + entry.elapsedText + " / " + entry.duration);           
    	            	}
            		} else {
            			if (centerText != null) {                      	
    	            		centerText.setText(getContext().getString(R.string.convert_speed) +  " " + entry.speed + "x, " + entry.elapsedText + " / " + entry.duration);           
    	            	}
            		}
            	} else {
            		if (centerText != null) {                      	
	            		centerText.setText(getContext().getString(R.string.convert_speed) +  " " + entry.speed + "x, " + entry.elapsedText + " / " + entry.duration);           
	            	}
            	}
            	
            } else {
            // An entry that is neither finished nor running only shows its duration.
            progressConvert.setReachedBarColor(Color.parseColor("#ff4291f1"));
            if (centerText != null) {            	
            	centerText.setText(getContext().getString(R.string.file_duration) +  " " + entry.duration);
            }
            }
        }
        }catch(Exception ex){ex.printStackTrace();}
        // The row is returned even when binding threw partway, so the list never gets a null view
        // from here.
        return v;
    }
}
