package testsupport;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import app.game.AchievementTracker;
import app.game.Chest;
import app.game.GameState;
import app.game.HintTable;
import app.game.Inventory;
import app.game.Settings;
import app.pathing.Localizer;
import app.pathing.LogBuffer;
import app.save.AssetXmlReader;
import app.save.MapTileLoader;
import app.save.SaveManager;
import app.save.XmlLoader;
import com.lorlezo.ddddd.GlHost;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.assets.PropertyLoader;
import game.assets.ServiceLocator;
import game.assets.SoundManager;
import game.assets.SpriteIndex;
import game.assets.TextureLoader;
import game.entity.EntityFactory;
import game.entity.Player2;
import game.render.AnimationLibrary;
import game.render.ImageLoader;
import game.render.MessageRenderer;
import game.render.TextureCache;
import script.ScriptEngine;
import spell.SpellBook;

/**
 * Builds the ServiceLocator as the program fills it, for Robolectric tests: DungeonActivity.onCreate
 * (save manager, settings, game state, asset reader, awards, localizer, sound, log), then
 * GameRenderer.initGraphics (texture cache and loader, image loader, animation store, sprite
 * index, property loader, map tiles, dungeon manager), the LoadingScreen steps (spell book, hint
 * table, entity factory) and the part of GameRenderer.initScreens that is not a screen (inventory,
 * script engine, message box, storage chest, a Mage as the default player, message renderer).
 * GL calls go to the GL stand-in.
 */
public final class Game {

    private Game() {
    }

    public static ServiceLocator create() {
        try {
            Application app = RuntimeEnvironment.getApplication();
            // DungeonActivity.onCreate
            SaveManager saveManager = new SaveManager();
            saveManager.init(app.getFilesDir());
            saveManager.setAssets(app.getAssets());
            Settings settings = new Settings();
            settings.setPlayerName(app.getPackageName());
            GameState state = new GameState();
            ServiceLocator game = new ServiceLocator(state, settings);
            game.setAssets(saveManager);
            saveManager.setGameHolder(game);
            XmlLoader fileSource = new AssetXmlReader(saveManager);
            game.setFileSource(fileSource);
            AchievementTracker awards = new AchievementTracker();
            awards.load(fileSource.parseXml("data/awards.xml").getDocumentElement());
            Localizer localizer = new Localizer(null, fileSource);
            game.setInputState(localizer);
            SoundManager soundManager = new SoundManager();
            game.setSoundManager(soundManager);
            soundManager.context = app;
            soundManager.init(app.getAssets().list("sound"), settings.getSfxVolume(), settings.getMusicVolume());
            game.setInputHandler(new LogBuffer());

            // GameRenderer.initGraphics
            GL11 gl = gl();
            TextureCache textureCache = new TextureCache(gl);
            game.setGameState(textureCache);
            TextureLoader decoder = new TextureLoader(gl, saveManager);
            game.setTextureLoader(decoder);
            ImageLoader imageLoader = new ImageLoader(saveManager, decoder, textureCache, localizer);
            game.setPropertyStore(imageLoader);
            AnimationLibrary animations = new AnimationLibrary();
            game.setAnimationStore(animations);
            SpriteIndex sprites = new SpriteIndex(imageLoader);
            game.setSpriteIndex(sprites);
            PropertyLoader resourceLoader = new PropertyLoader(sprites, animations);
            resourceLoader.setFileSource(fileSource);
            game.setResourceLoader(resourceLoader);
            game.setMusicFiles(new MapTileLoader(imageLoader, saveManager));
            DungeonManager dungeon = new DungeonManager(game);
            game.setInputManager(dungeon);
            dungeon.setSession(state);
            dungeon.setAchievements(settings);
            dungeon.setStats(awards);

            // LoadingScreen steps 1 and 2
            game.setPhysics(new SpellBook(localizer, fileSource));
            game.setWorldState(new HintTable(fileSource, localizer));
            game.setAudioPlayer(new EntityFactory(game));

            // GameRenderer.initScreens, without the screens
            Inventory inventory = new Inventory(game);
            game.setCamera(inventory);
            game.setScriptEngine(new ScriptEngine(game));
            game.setUiManager(new MessageBox(localizer));
            game.setRenderer(new Chest(inventory, game.getAudioPlayer()));
            dungeon.setPlayer(Player2.createOfType(2, game));
            game.setEntityFactory(new MessageRenderer(resourceLoader, soundManager, animations));
            return game;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The GL stand-in the activity tests draw with: every call does nothing and answers a default.
     */
    public static GL11 gl() {
        return GlHost.gl();
    }
}
