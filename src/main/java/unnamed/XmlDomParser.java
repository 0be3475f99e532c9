package unnamed;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads the preset XML files.
 */
public final class XmlDomParser {
	/**
	 * Returns the parsed document, or null when the file cannot be read or parsed.
	 */
	public static Document loadDocument(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The text of the first tag element under element.
	 */
	public static String getValue(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent();
	}
}
