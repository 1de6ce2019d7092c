/*
 * Central holder of the game's shared services. Only the game state and settings are final; every
 * other service sits in a plain field that startup code fills through its setter. Getters read the
 * field at call time, so a later setter call is seen by anyone who asks again, but not by code
 * that kept an earlier result. Many extra getters return the same objects under other names. The
 * dungeon shortcuts reach through the DungeonManager on every call, so they throw
 * NullPointerException while no DungeonManager is set.
 */
package game.assets;

import input.Pointer;
import app.game.Chest;
import app.game.GameState;
import app.game.HintTable;
import app.game.Inventory;
import app.game.Settings;
import app.pathing.LogBuffer;
import app.pathing.Localizer;
import app.save.MapTileLoader;
import app.save.SaveManager;
import app.save.XmlLoader;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.entity.EntityFactory;
import game.render.AnimationLibrary;
import game.render.ImageLoader;
import game.render.MessageRenderer;
import game.render.TextRenderer;
import game.render.TextureCache;
import game.entity.Player2;
import game.entity.Entity;
import dungeon.TileMap;
import app.game.AchievementTracker;
import app.shop.Shop;
import script.ScriptEngine;
import java.util.List;
import spell.SpellBook;

/**
 * Holds shared game services. Only gameState and settings are fixed by the constructor. Every other
 * getter returns null until its setter runs, and setters may replace earlier values.
 */
public class ServiceLocator {

    private final GameState gameState;
    private final Settings settings;
    private TextureCache textureCache;
    private TextureLoader textureLoader;
    private AnimationLibrary animationLibrary;
    private SpriteIndex spriteIndex;
    private Inventory inventory;
    private HintTable hints;
    private Chest chest;
    private SaveManager saveManager;
    private script.ScriptEngine scriptEngine;
    private MessageRenderer messageRenderer;
    private LogBuffer logBuffer;
    private SpellBook spellBook;
    private ImageLoader imageLoader;
    private TextRenderer textRenderer;
    private DungeonManager dungeonManager;
    private EntityFactory entityFactory;
    private Localizer localizer;
    private ResourceLoader resourceLoader;
    private XmlLoader xmlLoader;
    private SoundManager soundManager;
    private MapTileLoader mapTileLoader;
    private MessageBox messageBox;
    private Pointer pointer;

    /**
     * Neither argument is checked, so a null passed here reaches every caller of getGameState and
     * its aliases.
     */
    public ServiceLocator(GameState gameState, Settings settings) {
        this.gameState = gameState;
        this.settings = settings;
    }

    public void setChest(Chest chest) {
        this.chest = chest;
    }

    public void setLogBuffer(LogBuffer logBuffer) {
        this.logBuffer = logBuffer;
    }

    public void setMessageRenderer(MessageRenderer messageRenderer) {
        this.messageRenderer = messageRenderer;
    }

    public void setDungeonManager(DungeonManager dungeonManager) {
        this.dungeonManager = dungeonManager;
    }

    public void setEntityFactory(EntityFactory entityFactory) {
        this.entityFactory = entityFactory;
    }

    public void setTextRenderer(TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
    }

    public void setHintTable(HintTable hints) {
        this.hints = hints;
    }

    public void setLocalizer(Localizer localizer) {
        this.localizer = localizer;
    }

    /**
     * PropertyLoader keeps the SpriteIndex passed to its constructor, so replacing this one later
     * does not change loaders that were already built.
     */
    public void setSpriteIndex(SpriteIndex spriteIndex) {
        this.spriteIndex = spriteIndex;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setSaveManager(SaveManager saveManager) {
        this.saveManager = saveManager;
    }

    public void setScriptEngine(script.ScriptEngine scriptEngine) {
        this.scriptEngine = scriptEngine;
    }

    /**
     * Only stores the loader; its file source still has to be given through its own setFileSource
     * before loadProperties can read anything.
     */
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public void setMapTileLoader(MapTileLoader mapTileLoader) {
        this.mapTileLoader = mapTileLoader;
    }

    /**
     * Only stores the manager; its context and init call are not handled here.
     */
    public void setSoundManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void setSpellBook(SpellBook spellBook) {
        this.spellBook = spellBook;
    }

    public void setMessageBox(MessageBox messageBox) {
        this.messageBox = messageBox;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * This is the game.render.TextureCache, which loads the font atlases. The game's GameState is
     * the one given to the constructor.
     */
    public void setTextureCache(TextureCache textureCache) {
        this.textureCache = textureCache;
    }

    /**
     * This one is game.assets.TextureLoader, separate from the game.render.TextureCache held as
     * textureCache.
     */
    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }

    public void setPointer(Pointer pointer) {
        this.pointer = pointer;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public script.ScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    public LogBuffer getLogBuffer() {
        return logBuffer;
    }

    public MessageRenderer getMessageRenderer() {
        return messageRenderer;
    }

    public DungeonManager getDungeonManager() {
        return dungeonManager;
    }

    public EntityFactory getEntityFactory() {
        return entityFactory;
    }

    public SaveManager getSaveManager() {
        return saveManager;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public Chest getChest() {
        return chest;
    }

    public TextRenderer getTextRenderer() {
        return textRenderer;
    }

    public GameState getGameState() {
        return gameState;
    }

    public HintTable getHints() {
        return hints;
    }

    public Localizer getLocalizer() {
        return localizer;
    }

    public Settings getSettings() {
        return settings;
    }

    public SpellBook getSpellBook() {
        return spellBook;
    }

    public SpriteIndex getSpriteIndex() {
        return spriteIndex;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public XmlLoader getXmlLoader() {
        return xmlLoader;
    }

    public MapTileLoader getMapTileLoader() {
        return mapTileLoader;
    }

    public MessageBox getMessageBox() {
        return messageBox;
    }

    /**
     * PropertyLoader holds the AnimationLibrary it was built with, so swapping this one does not
     * redirect where an existing loader stores animations.
     */
    public void setAnimationLibrary(AnimationLibrary animationLibrary) {
        this.animationLibrary = animationLibrary;
    }

    public AnimationLibrary getAnimationLibrary() {
        return animationLibrary;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Until this is set, getXmlLoader returns null.
     */
    public void setXmlLoader(XmlLoader xmlLoader) {
        // Only stores the XmlLoader; a ResourceLoader already set does not receive it through this
        // call.
        this.xmlLoader = xmlLoader;
    }

    public Pointer getPointer() {
        return pointer;
    }

    // The other names the game's code uses for the services above; each hands on to its slot.

    public TextureCache getFontAssets() { return textureCache; }

    /**
     * getTranslator reads through getLocalizer, so it always agrees with it, including returning
     * null before setLocalizer runs.
     */
    public Localizer getTranslator() { return getLocalizer(); }

    /**
     * getHintData returns the XmlLoader, not the HintTable that getStrings and the next three
     * aliases return.
     */
    public XmlLoader getHintData() { return getXmlLoader(); }

    /**
     * getStrings, getHintTexts, getTextResources and getTextTable all return the same HintTable.
     */
    public HintTable getStrings() { return getHints(); }

    public HintTable getHintTexts() { return getHints(); }

    public HintTable getTextResources() { return getHints(); }

    public HintTable getTextTable() { return getHints(); }

    /**
     * getSound, getAudio and getSoundPlayer all return the same SoundManager.
     */
    public SoundManager getSound() { return getSoundManager(); }

    public SoundManager getAudio() { return getSoundManager(); }

    public SoundManager getSoundPlayer() { return getSoundManager(); }

    public Inventory getBackpack() { return getInventory(); }

    /**
     * getDialog and getHud both return the same MessageBox.
     */
    public MessageBox getDialog() { return getMessageBox(); }

    public MessageBox getHud() { return getMessageBox(); }

    /**
     * getDungeon and getWorld both return the DungeonManager itself, not one of its parts.
     */
    public DungeonManager getDungeon() { return getDungeonManager(); }

    public DungeonManager getWorld() { return getDungeonManager(); }

    public Pointer getInput() { return getPointer(); }

    /**
     * getState, getGame and getRules all return the final GameState, so these three never return
     * null unless null was passed to the constructor.
     */
    public GameState getState() { return getGameState(); }

    public GameState getGame() { return getGameState(); }

    public GameState getRules() { return getGameState(); }

    public SpellBook getSpells() { return getSpellBook(); }

    /**
     * getServer, getOnlineState, getOnlineService and getAuctionClient all return the
     * ScriptEngine.
     */
    public ScriptEngine getServer() { return getScriptEngine(); }

    public ScriptEngine getOnlineState() { return getScriptEngine(); }

    public ScriptEngine getOnlineService() { return getScriptEngine(); }

    public ScriptEngine getAuctionClient() { return getScriptEngine(); }

    /**
     * getErrorReporter and getErrorLog both return the LogBuffer.
     */
    public LogBuffer getErrorReporter() { return getLogBuffer(); }

    public LogBuffer getErrorLog() { return getLogBuffer(); }

    /**
     * getEffects and getCache both return the MessageRenderer.
     */
    public MessageRenderer getEffects() { return getMessageRenderer(); }

    public MessageRenderer getCache() { return getMessageRenderer(); }

    /**
     * getItemDatabase returns the EntityFactory.
     */
    public EntityFactory getItemDatabase() { return getEntityFactory(); }

    // Shortcuts into the dungeon.

    public Player2 getPlayer() { return getDungeonManager().getPlayer(); }

    /**
     * getActivePlayer goes through getPlayer and so through the DungeonManager; it fails in the
     * same way when no manager is set.
     */
    public Player2 getActivePlayer() { return getPlayer(); }

    /**
     * Each shortcut asks the current DungeonManager again, so the result follows whatever map,
     * entities or shop the manager holds at that moment.
     */
    public TileMap getMap() { return getDungeonManager().getMap(); }

    public List<Entity> getEntities() { return getDungeonManager().getEntities(); }

    /**
     * getFloor returns the DungeonManager's getDepth value.
     */
    public int getFloor() { return getDungeonManager().getDepth(); }

    public Shop getShop() { return getDungeonManager().getCurrentShop(); }

    public AchievementTracker getStatistics() { return getDungeonManager().getStats(); }

    /**
     * getAnalytics returns the same AchievementTracker as getStatistics.
     */
    public AchievementTracker getAnalytics() { return getStatistics(); }

    /**
     * getPlayTime returns the DungeonManager's getRoundNumber value.
     */
    public long getPlayTime() { return getDungeonManager().getRoundNumber(); }
}
