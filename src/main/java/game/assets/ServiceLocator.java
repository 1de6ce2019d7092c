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
 * Holds shared game services. Only gameContext and clock are fixed by the constructor. Every other
 * getter returns null until its setter runs, and setters may replace earlier values.
 */
public class ServiceLocator {

    private final GameState gameContext;
    private final Settings clock;
    private TextureCache gameState;
    private TextureLoader textureLoader;
    private AnimationLibrary animationStore;
    private SpriteIndex spriteIndex;
    private Inventory camera;
    private HintTable worldState;
    private Chest renderer;
    private SaveManager assets;
    private script.ScriptEngine scriptEngine;
    private MessageRenderer entityFactory;
    private LogBuffer inputHandler;
    private SpellBook physics;
    private ImageLoader propertyStore;
    private TextRenderer imageStore;
    private DungeonManager inputManager;
    private EntityFactory audioPlayer;
    private Localizer inputState;
    private ResourceLoader resourceLoader;
    private XmlLoader fileSource;
    private SoundManager soundManager;
    private MapTileLoader musicFiles;
    private MessageBox uiManager;
    private Pointer configLoader;

    public ServiceLocator(GameState gameContext, Settings clock) {
        this.gameContext = gameContext;
        this.clock = clock;
    }

    public void setRenderer(Chest renderer) {
        this.renderer = renderer;
    }

    public void setInputHandler(LogBuffer inputHandler) {
        this.inputHandler = inputHandler;
    }

    public void setEntityFactory(MessageRenderer entityFactory) {
        this.entityFactory = entityFactory;
    }

    public void setInputManager(DungeonManager inputManager) {
        this.inputManager = inputManager;
    }

    public void setAudioPlayer(EntityFactory audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    public void setImageStore(TextRenderer imageStore) {
        this.imageStore = imageStore;
    }

    public void setWorldState(HintTable worldState) {
        this.worldState = worldState;
    }

    public void setInputState(Localizer inputState) {
        this.inputState = inputState;
    }

    public void setSpriteIndex(SpriteIndex spriteIndex) {
        this.spriteIndex = spriteIndex;
    }

    public void setCamera(Inventory camera) {
        this.camera = camera;
    }

    public void setAssets(SaveManager assets) {
        this.assets = assets;
    }

    public void setScriptEngine(script.ScriptEngine scriptEngine) {
        this.scriptEngine = scriptEngine;
    }

    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public void setMusicFiles(MapTileLoader musicFiles) {
        this.musicFiles = musicFiles;
    }

    public void setSoundManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void setPhysics(SpellBook physics) {
        this.physics = physics;
    }

    public void setUiManager(MessageBox uiManager) {
        this.uiManager = uiManager;
    }

    public void setPropertyStore(ImageLoader propertyStore) {
        this.propertyStore = propertyStore;
    }

    /**
     * This is the game.render.TextureCache, which loads the font atlases. The game's GameState is
     * the one given to the constructor.
     */
    public void setGameState(TextureCache gameState) {
        this.gameState = gameState;
    }

    /**
     * This one is game.assets.TextureLoader, separate from the game.render.TextureCache held as
     * gameState.
     */
    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }

    public void setConfigLoader(Pointer configLoader) {
        this.configLoader = configLoader;
    }

    public Inventory getCamera() {
        return camera;
    }

    public script.ScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    public LogBuffer getInputHandler() {
        return inputHandler;
    }

    public MessageRenderer getEntityFactory() {
        return entityFactory;
    }

    public DungeonManager getInputManager() {
        return inputManager;
    }

    public EntityFactory getAudioPlayer() {
        return audioPlayer;
    }

    public SaveManager getAssets() {
        return assets;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public Chest getRenderer() {
        return renderer;
    }

    public TextRenderer getImageStore() {
        return imageStore;
    }

    public GameState getGameContext() {
        return gameContext;
    }

    public HintTable getWorldState() {
        return worldState;
    }

    public Localizer getInputState() {
        return inputState;
    }

    public Settings getClock() {
        return clock;
    }

    public SpellBook getPhysics() {
        return physics;
    }

    public SpriteIndex getSpriteIndex() {
        return spriteIndex;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public XmlLoader getFileSource() {
        return fileSource;
    }

    public MapTileLoader getMusicFiles() {
        return musicFiles;
    }

    public MessageBox getUiManager() {
        return uiManager;
    }

    public void setAnimationStore(AnimationLibrary animationStore) {
        this.animationStore = animationStore;
    }

    public AnimationLibrary getAnimationStore() {
        return animationStore;
    }

    public ImageLoader getPropertyStore() {
        return propertyStore;
    }

    public GameState getGameState() {
        return gameContext;
    }

    /**
     * Until this is set, getFileSource returns null.
     */
    public void setFileSource(XmlLoader fileSource) {
        this.fileSource = fileSource;
    }

    public Pointer getConfigLoader() {
        return configLoader;
    }

    // The other names the game's code uses for the services above; each hands on to its slot.

    public void setLocalizer(Localizer localizer) { setInputState(localizer); }

    public void setLogBuffer(LogBuffer logBuffer) { setInputHandler(logBuffer); }

    public void setImageLoader(ImageLoader imageLoader) { setPropertyStore(imageLoader); }

    public void setSpellBook(SpellBook spellBook) { setPhysics(spellBook); }

    public void setHintTable(HintTable hintTable) { setWorldState(hintTable); }

    public void setTextRenderer(TextRenderer textRenderer) { setImageStore(textRenderer); }

    public void setEntityFactory(EntityFactory entityFactory) { setAudioPlayer(entityFactory); }

    public TextureCache getFontAssets() { return gameState; }

    public SaveManager getAtlas() { return getAssets(); }

    public SaveManager getSaveManager() { return getAssets(); }

    public Localizer getSpellData() { return getInputState(); }

    public Localizer getLocalizer() { return getInputState(); }

    public Localizer getTranslator() { return getInputState(); }

    public XmlLoader getSpellNames() { return getFileSource(); }

    public XmlLoader getHintData() { return getFileSource(); }

    public HintTable getHints() { return getWorldState(); }

    public HintTable getStrings() { return getWorldState(); }

    public HintTable getHintTexts() { return getWorldState(); }

    public HintTable getTextResources() { return getWorldState(); }

    public HintTable getTextTable() { return getWorldState(); }

    public SoundManager getLoader() { return getSoundManager(); }

    public SoundManager getSound() { return getSoundManager(); }

    public SoundManager getAudio() { return getSoundManager(); }

    public SoundManager getSoundPlayer() { return getSoundManager(); }

    public Inventory getInventory() { return getCamera(); }

    public Inventory getBackpack() { return getCamera(); }

    public Chest getChest() { return getRenderer(); }

    public MessageBox getMessageBox() { return getUiManager(); }

    public MessageBox getDialog() { return getUiManager(); }

    public MessageBox getHud() { return getUiManager(); }

    public DungeonManager getDungeon() { return getInputManager(); }

    public DungeonManager getDungeonManager() { return getInputManager(); }

    public DungeonManager getWorld() { return getInputManager(); }

    public Settings getSettings() { return getClock(); }

    public Pointer getInput() { return getConfigLoader(); }

    public Pointer getPointer() { return getConfigLoader(); }

    public GameState getState() { return getGameContext(); }

    public GameState getGame() { return getGameContext(); }

    public GameState getRules() { return getGameContext(); }

    public SpellBook getSpellBook() { return getPhysics(); }

    public SpellBook getSpells() { return getPhysics(); }

    public ScriptEngine getServer() { return getScriptEngine(); }

    public ScriptEngine getOnlineState() { return getScriptEngine(); }

    public ScriptEngine getOnlineService() { return getScriptEngine(); }

    public ScriptEngine getAuctionClient() { return getScriptEngine(); }

    public LogBuffer getErrorReporter() { return getInputHandler(); }

    public LogBuffer getErrorLog() { return getInputHandler(); }

    public AnimationLibrary getAnimationLibrary() { return getAnimationStore(); }

    public MessageRenderer getMessageRenderer() { return getEntityFactory(); }

    public MessageRenderer getEffects() { return getEntityFactory(); }

    public MessageRenderer getCache() { return getEntityFactory(); }

    public EntityFactory getItemDatabase() { return getAudioPlayer(); }

    // Shortcuts into the dungeon.

    public Player2 getPlayer() { return getInputManager().getPlayer(); }

    public Player2 getActivePlayer() { return getPlayer(); }

    public TileMap getMap() { return getInputManager().getMap(); }

    public List<Entity> getEntities() { return getInputManager().getEntities(); }

    public int getFloor() { return getInputManager().getDepth(); }

    public Shop getShop() { return getInputManager().getCurrentShop(); }

    public AchievementTracker getStatistics() { return getInputManager().getStats(); }

    public AchievementTracker getAnalytics() { return getStatistics(); }

    public long getPlayTime() { return getInputManager().getRoundNumber(); }
}
