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
import spell.SpellBook;

/**
 * Holds shared game services. Only gameContext and clock are fixed by the constructor. Every other
 * getter returns null until its setter runs, and setters may replace earlier values.
 */
public class ServiceLocator {

    private final GameState gameContext;
    private final Settings clock;
    private game.render.TextureLoader gameState;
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
     * This is game.render.TextureLoader. The package name is written out because a TextureLoader
     * class also exists in this package.
     */
    public void setGameState(game.render.TextureLoader gameState) {
        this.gameState = gameState;
    }

    /**
     * This one is game.assets.TextureLoader, separate from the game.render type held as gameState.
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

    public game.render.TextureLoader getGameState() {
        return gameState;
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
}
