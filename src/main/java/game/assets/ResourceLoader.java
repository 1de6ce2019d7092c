package game.assets;

import java.text.ParseException;

import app.save.XmlLoader;
import errors.AssetNotFoundException;

/**
 * An interface for loading and parsing resource files from disk.
 */
public interface ResourceLoader {

    /**
     * Sets the file loader for this instance.
     *
     * @param fileLoader The file loader for this instance.
     */
    void setFileSource(XmlLoader fileLoader);

    /**
     * Loads the GfxProperties and animations for a given file (without the extension).
     *
     * @param fileName The name of the file we are loading.
     */
    void loadProperties(String fileName) throws ParseException, AssetNotFoundException;

    /**
     * Another name the game's code uses for loadProperties.
     */
    default void load(String fileName) throws ParseException, AssetNotFoundException { loadProperties(fileName); }
}
