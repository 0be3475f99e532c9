/*
 * Holds one selectable option: a label with selected, removable and locked flags.
 */
package unnamed;

import java.io.Serializable;

public final class ConverterOptions implements Serializable {
	public String label;
	public boolean selected = false;
	public boolean removable = false;
	public boolean locked = false;
}
