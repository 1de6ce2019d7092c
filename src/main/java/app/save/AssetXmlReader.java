/*
 * Reads text and XML documents from the app's packaged assets. It reaches the asset manager
 * through the SaveManager given at construction. parseXml loads the whole file through readText,
 * then builds a DOM from that string, and any failure along the way, I/O or parse, surfaces as
 * AssetNotFoundException.
 */
package app.save;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import errors.AssetNotFoundException;

public class AssetXmlReader implements XmlLoader {
	private final SaveManager manager;

	public AssetXmlReader(SaveManager manager) {
		this.manager = manager;
	}

	@Override
	public String readText(String filename) throws AssetNotFoundException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					manager.getAssets().open(filename)));
			String line = reader.readLine();
			StringBuilder fileContents = new StringBuilder();
			while (line != null) {
				// Each line gets a newline appended, so the returned text always ends with one,
				// even when the asset file did not.
				fileContents.append(line + "\n");
				line = reader.readLine();
			}
			return fileContents.toString();
		} catch (IOException e) {
			throw new AssetNotFoundException(e);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public Document parseXml(String filename) throws AssetNotFoundException {
		try {
			String model = readText(filename);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(
					new StringReader(model)));
			return doc;
		} catch (Exception e) {
			throw new AssetNotFoundException(e);
		}
	}

}
