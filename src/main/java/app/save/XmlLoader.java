/*
 * Declares loading asset text and XML; loadXml by default returns parseXml for the same filename.
 */
package app.save;

import org.w3c.dom.Document;

import errors.AssetNotFoundException;

public interface XmlLoader {
	public String readText(String filename) throws AssetNotFoundException;

	public Document parseXml(String filename) throws AssetNotFoundException;

	public default Document loadXml(String filename) throws AssetNotFoundException { return parseXml(filename); }
}
