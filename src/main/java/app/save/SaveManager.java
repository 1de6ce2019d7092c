/*
 * Persists game state as XML files in one save directory: manual and auto saves per slot, map
 * files per slot and depth, settings, awards and an appended text log. init must run first to
 * build the file paths, and setGameHolder must supply the service locator that the save, settings
 * and log calls read from. Each XML writer builds its string, parses it once as a check, and only
 * then opens the file, so a failed check leaves the old file untouched. The slot field picks which
 * files the save, load and delete calls use, and autosaveSuppressed gates autosaves.
 */
package app.save;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;

import app.game.Settings;
import app.pathing.LogBuffer;
import app.pathing.Localizer;
import app.pathing.XmlUtil;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import app.game.GameState;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SaveManager {
	/**
	 * Source of packaged assets for assetExists and for AssetXmlReader; it is set through
	 * setAssets.
	 */
	private AssetManager assets;
	private ServiceLocator gameHolder;
	/**
	 * Indexed by slot number, with 15 entries each once init has run.
	 */
	private File[] saveFiles, autoSaveFiles;
	private File saveDir, logFile, settingsFile, awardsFile;
	/**
	 * Current slot; it selects the save files and the slot number in map_save_<slot>_<depth>.xml.
	 */
	private int slot;
	/**
	 * When true, autosaves are skipped. init, a manual save and suppressAutosave set it; setSlot
	 * clears it.
	 */
	private boolean autosaveSuppressed;

	/**
	 * Reads the whole file into one string with line breaks dropped, so text content loses its
	 * newlines. An empty or missing file (length 0) returns null without being opened, and any
	 * read or parse failure is logged and also yields null.
	 */
	private Element loadXmlFile(File f) {
		if (f.length() == 0)
			return null;
		Element rval = null;
		StringBuilder fileContents = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(f));
			String line = reader.readLine();
			while (line != null) {
				fileContents.append(line);
				line = reader.readLine();
			}
			reader.close();
			Document doc = XmlUtil.parseXml(fileContents.toString());
			rval = doc.getDocumentElement();
		} catch (Exception e) {
			LogBuffer log = logBuffer();
			log.log("Failed to load file");
			log.logException(e);
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return rval;
	}

	/**
	 * Files are read at start-up before the LogBuffer is registered; a failure then still goes
	 * to logcat through a buffer of its own.
	 */
	private LogBuffer logBuffer() {
		LogBuffer log = gameHolder == null ? null : gameHolder.getLogBuffer();
		return log != null ? log : new LogBuffer();
	}

	public void deleteSlot(int which) {
		// Deletes the slot's manual and auto saves, its map files for depths 0 through 50, and its
		// header in settings. Deleting a missing file just returns false.
		saveFiles[which].delete();
		autoSaveFiles[which].delete();
		for (int i = 0; i <= 50; i++) {
			File mapSave = new File(saveDir, "map_save_" + which + "_" + i
					+ ".xml");
			mapSave.delete();
		}
		// Clearing the header and writing settings right away keeps the stored settings from still
		// describing the deleted slot.
		Settings sets = gameHolder.getDungeonManager().getSettings();
		sets.setSaveHeader("", false, false, which);
		writeSettings(sets);
	}

	public AssetManager getAssets() {
		return assets;
	}

	/**
	 * Opens the asset only to test that it exists, then closes the stream at once; any IOException
	 * from open counts as absent.
	 */
	public boolean assetExists(String path) {
		InputStream stream = null;
		try {
			stream = assets.open(path);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	// Prefer the newer of the manual and auto save, falling back to the other
	public Element loadLatestSave() {
		Element rval = null;
		// A missing file has lastModified 0, so when only the manual save exists, it is chosen.
		// Example: auto written at 200 and manual at 100 tries the autosave first. If the chosen
		// file is empty or fails to parse, loadXmlFile returns null and the other file is tried.
		if (autoSaveFiles[slot].lastModified() > saveFiles[slot]
				.lastModified()) {
			rval = loadXmlFile(autoSaveFiles[slot]);
			if (rval == null) {
				rval = loadXmlFile(saveFiles[slot]);
			}
		} else {
			rval = loadXmlFile(saveFiles[slot]);
			if (rval == null) {
				rval = loadXmlFile(autoSaveFiles[slot]);
			}
		}
		return rval;
	}

	public Element loadAwards() {
		// Awards files last written before this timestamp are ignored
		if (awardsFile.lastModified() < 1469380997824L) {
			// A missing awards file has lastModified 0, so it also returns null here.
			return null;
		}
		return loadXmlFile(awardsFile);
	}

	/**
	 * Reads a map file the same way loadXmlFile does. The name pairs the current slot with which
	 * in the position where saveMapState puts the depth, so slot 2 with which 5 reads
	 * map_save_2_5.xml.
	 */
	public Element loadSlot(int which) {
		File f = new File(saveDir, "map_save_" + slot + "_" + which + ".xml");
		if (f.length() == 0)
			return null;
		Element rval = null;
		BufferedReader reader = null;
		StringBuilder fileContents = new StringBuilder();
		try {
			reader = new BufferedReader(new FileReader(f));
			String line = reader.readLine();
			while (line != null) {
				fileContents.append(line);
				line = reader.readLine();
			}
			reader.close();
			Document doc = XmlUtil.parseXml(fileContents.toString());
			rval = doc.getDocumentElement();
		} catch (Exception e) {
			LogBuffer log = logBuffer();
			log.log("Failed to load file");
			log.logException(e);
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return rval;
	}

	public void save(boolean autosave) {
		BufferedWriter writer = null;
		try {
			DungeonManager gameState = gameHolder.getDungeonManager();
			GameState sess = gameState.getSession();
			Settings sets = gameState.getSettings();
			// The checks run in this order: a new game is never saved; a perma-death game whose
			// player has hp 0 or less is deleted rather than saved, even on autosave; only after
			// those does autosaveSuppressed stop an autosave.
			if (gameState.getSession().isNewGame()) {
				System.out.println("Not saving empty game");
				return;
			}
			if (sess.isPermaDeath() && gameState.getPlayer().hp <= 0) {
				deleteCurrentSlot();
				return;
			}
			if (autosave && autosaveSuppressed) {
				System.out.println("Not autosaving");
				return;
			}
			System.out.println("Saving game");
			StringBuilder saveData = new StringBuilder();
			// The root wraps the dungeon, record, inventory, chest and player XML in that order.
			// applyGameInfo later looks up the dungeon, game and player children under it.
			saveData.append("<DDDDD>");
			saveData.append(gameState.toXml());
			saveData.append(sess.getRecord());
			saveData.append(gameHolder.getInventory().toXml());
			saveData.append(gameHolder.getChest().toXml());
			saveData.append(gameState.getPlayer().toXml());
			saveData.append("</DDDDD>");
			boolean isValid;
			try {
				// Parsing the assembled string checks that it is well-formed before the file is
				// opened. FileWriter truncates on open, so a check made afterwards would leave a
				// broken save behind.
				XmlUtil.parseXml(saveData.toString());
				isValid = true;
			} catch (Exception e) {
				gameHolder.getLogBuffer().logException(e);
				isValid = false;
			}
			if (isValid) {
				writer = new BufferedWriter(new FileWriter(
						autosave ? autoSaveFiles[slot] : saveFiles[slot]));
				writer.write(saveData.toString());
				writer.flush();
				writer.close();
				// The header is rebuilt from the string just written, then settings and awards are
				// written. An exception in applyGameInfo lands in the outer catch and skips
				// saveAwards.
				applyGameInfo(saveData.toString(), sets, slot);
				saveAwards();
				System.out.println("Saving complete");
				// After a manual save, autosaves are skipped until setSlot clears the flag; an
				// autosave leaves the flag as it was.
				if (!autosave) {
					autosaveSuppressed = true;
				}
			} else {
				System.out.println("Save file is corrupt. Not saving.");
				// The rejected XML goes into the log buffer, and flushLog appends it to log.txt.
				gameHolder.getLogBuffer().log(saveData.toString());
				flushLog();
			}
		} catch (Exception e) {
			// Write failures are only printed, so callers get no signal that saving failed.
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	public void saveAwards() {
		// Writes the stats XML to awards.xml after the same parse check. An invalid document is
		// logged and the old file is kept.
		String saveData = gameHolder.getDungeonManager().getStats().toXml();
		BufferedWriter writer = null;
		try {
			try {
				XmlUtil.parseXml(saveData);
				writer = new BufferedWriter(new FileWriter(awardsFile));
				writer.write(saveData);
				writer.flush();
				writer.close();
			} catch (Exception e) {
				LogBuffer log = gameHolder.getLogBuffer();
				log.logException(e);
			}
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes only the dungeon XML for the current depth to map_save_<slot>_<depth>.xml. loadSlot
	 * reads that file, and deleteSlot removes it for depths 0 through 50.
	 */
	public void saveMapState() {
		BufferedWriter writer = null;
		try {
			DungeonManager gameState = gameHolder.getDungeonManager();
			if (gameState.getSession().isNewGame()) {
				System.out.println("Not saving empty game");
				return;
			}
			System.out.println("Saving floor " + gameState.getDepth());
			StringBuilder saveData = new StringBuilder(gameState.toXml());
			boolean isValid;
			try {
				XmlUtil.parseXml(saveData.toString());
				isValid = true;
			} catch (Exception e) {
				gameHolder.getLogBuffer().logException(e);
				isValid = false;
			}
			if (isValid) {
				writer = new BufferedWriter(new FileWriter(new File(saveDir,
						"map_save_" + slot + "_" + gameState.getDepth()
								+ ".xml")));
				writer.write(saveData.toString());
				writer.flush();
				writer.close();
				System.out.println("Saving complete");
			} else {
				System.out.println("Save file is corrupt. Not saving.");
				gameHolder.getLogBuffer().log(saveData.toString());
				flushLog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Uses the same check-then-write steps as saveAwards, with settings.xml as the target.
	 */
	public void writeSettings(Settings sets) {
		String saveData = sets.toXml();
		BufferedWriter writer = null;
		try {
			try {
				XmlUtil.parseXml(saveData);
				writer = new BufferedWriter(new FileWriter(settingsFile));
				writer.write(saveData);
				writer.flush();
				writer.close();
			} catch (Exception e) {
				LogBuffer log = gameHolder.getLogBuffer();
				log.logException(e);
			}
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Must run before any other file method, since the path fields stay null until then. Slot 0
	 * uses save.xml and auto_save.xml, while slot 3 uses save_3.xml and auto_save_3.xml.
	 */
	public void init(File saveDirectory) {
		saveDir = saveDirectory;
		saveFiles = new File[15];
		autoSaveFiles = new File[15];
		for (int i = 0; i < 15; i++) {
			saveFiles[i] = new File(saveDirectory,
					(i == 0) ? "save.xml" : ("save_" + i + ".xml"));
			autoSaveFiles[i] = new File(saveDirectory,
					(i == 0) ? "auto_save.xml" : ("auto_save_" + i + ".xml"));
		}
		logFile = new File(saveDirectory, "log.txt");
		settingsFile = new File(saveDirectory, "settings.xml");
		awardsFile = new File(saveDirectory, "awards.xml");
		// Truncate the log once it grows past 1 MB
		if (logFile.length() > 1024 * 1024) {
			PrintWriter writer = null;
			try {
				// Opening a PrintWriter on the file already truncates it to zero length.
				writer = new PrintWriter(logFile);
				writer.print("");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null)
					try {
						writer.close();
					} catch (Exception e) {
					}
			}
		}
		// Autosaves stay off until a slot is chosen through setSlot.
		autosaveSuppressed = true;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int s) {
		slot = s;
		autosaveSuppressed = false;
	}

	public boolean isAutosaveSuppressed() {
		return autosaveSuppressed;
	}

	public void suppressAutosave() {
		autosaveSuppressed = true;
	}

	public void setAssets(AssetManager a) {
		assets = a;
	}

	public void setGameHolder(ServiceLocator g) {
		gameHolder = g;
	}

	/**
	 * Builds the one-line header for a slot, stores it in settings with the slot's flags, then
	 * writes settings. Example: player_type 2, level 7 and depth 4 give "Magic User - Level 7 -
	 * Floor 4", with each piece passed through the localizer. Depth -1 and 0 give the tutorial and
	 * town labels instead. A player_type outside 0 to 8 appends no class name, so the header
	 * starts with " - ". Parse failures propagate to the caller.
	 */
	public void applyGameInfo(String saveData, Settings sets, int saveSlot)
			throws IOException, ParserConfigurationException, SAXException {
		Document dom = XmlUtil.parseXml(saveData);
		Element rootElem = dom.getDocumentElement();
		Element dungeonElem = XmlUtil.getChild("dungeon", rootElem);
		Element gameElem = XmlUtil.getChild("game", rootElem);
		Element playerElem = XmlUtil.getChild("player", rootElem);
		int playerType = XmlUtil.getInt("player_type", playerElem);
		StringBuilder info = new StringBuilder();
		Localizer inputState = gameHolder.getLocalizer();
		switch (playerType) {
		case 0:
			info.append(inputState.translate("Warrior"));
			break;
		case 1:
			info.append(inputState.translate("Adventurer"));
			break;
		case 2:
			info.append(inputState.translate("Magic User"));
			break;
		case 3:
			info.append(inputState.translate("Necromancer"));
			break;
		case 4:
			info.append(inputState.translate("Barbarian"));
			break;
		case 5:
			info.append(inputState.translate("Hunter"));
			break;
		case 6:
			info.append(inputState.translate("Purifier"));
			break;
		case 7:
			info.append(inputState.translate("Scavenger"));
			break;
		case 8:
			info.append(inputState.translate("Custom"));
			break;
		}
		info.append(" - ");
		int playerLevel = XmlUtil.getInt("level", playerElem);
		// A plain {0} in MessageFormat formats numbers with grouping, so level 1000 can appear as
		// "1,000". The floor pattern's {0,number,#} avoids that.
		info.append(MessageFormat.format(inputState.translate("Level {0}"),
				(playerLevel)));
		info.append(" - ");
		int depth = XmlUtil.getInt("depth", dungeonElem);
		if (depth == -1) {
			info.append(inputState.translate("Tutorial floor"));
		} else if (depth == 0) {
			info.append(inputState.translate("The town"));
		} else {
			info.append(MessageFormat.format(
					inputState.translate("Floor {0,number,#}"),
					(depth)));
		}
		boolean permadeath = XmlUtil.getBoolean("perma_death", gameElem);
		boolean arcade = XmlUtil.getBoolean("arcade_mode", gameElem);
		sets.setSaveHeader(info.toString(), permadeath, arcade, saveSlot);
		writeSettings(sets);
	}

	public Element loadSettings() {
		return loadXmlFile(settingsFile);
	}

	/**
	 * Appends the buffered text to log.txt in append mode, and returns without opening the file
	 * when the buffer is empty. The buffer is cleared only after write returns, so a write that
	 * throws keeps the text for the next flush.
	 */
	public void flushLog() {
		LogBuffer log = gameHolder.getLogBuffer();
		if (log.getText().length() == 0)
			return;
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(logFile, true));
			writer.write(log.getText());
			log.clear();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException e) {
			}
		}
	}

	public void deleteCurrentSlot() {
		deleteSlot(slot);
	}

	// Other names the game's code uses for the members above.

	public void save() { save(false); }

	/**
	 * Reports the autosave-suppressed flag, which is true after init, a manual save or
	 * suppressAutosave; it does not check whether a file exists.
	 */
	public boolean isSaved() { return isAutosaveSuppressed(); }

	/**
	 * Checks for a packaged asset at that path.
	 */
	public boolean hasFlag(String name) { return assetExists(name); }
}
