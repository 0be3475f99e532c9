/*
 * Holds one listed output file's title, size text, creation date and UI flags, and orders records
 * by creation date through compareTo.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

public final class ConversionRecord implements Serializable, Comparable {
	public String title;
	public String sizeText;
	public Date createdDate;
	public boolean selected=false;
	public boolean checkBoxVisible = false;
	private static final long serialVersionUID = 1L;


	@Override
	public int compareTo(Object other) {

		// Newer dates sort first

		ConversionRecord r =(ConversionRecord) other;
		
		return r.createdDate.compareTo(this.createdDate);
	}
	public boolean deleted=false;

}
