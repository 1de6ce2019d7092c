package app.save;

import org.w3c.dom.Document;

import app.errors.AssetNotFoundException;

/**
 * Reads a file as text or as a parsed DOM; any failure surfaces as AssetNotFoundException.
 */
public interface XmlLoader {
	public String readText(String filename) throws AssetNotFoundException;

	public Document parseXml(String filename) throws AssetNotFoundException;
}
