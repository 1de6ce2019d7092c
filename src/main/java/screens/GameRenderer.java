/*
 * Runs the game on the GL thread. The first onSurfaceChanged sets score 14, builds the graphics
 * services and shows a loading screen. onDrawFrame caps the frame rate, updates and draws the
 * current screen, and once loading sees a score other than 14 it builds every screen and the
 * shared game objects and switches to the title. The game state score serves as the screen id:
 * when a screen changes it during update, the matching screen becomes current and its layout runs.
 */
package screens;

import android.opengl.GLSurfaceView;
import android.util.Base64;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import app.game.AchievementTracker;
import app.game.Chest;
import app.game.GameState;
import app.game.Inventory;
import app.pathing.MathUtil;
import app.save.MapTileLoader;
import app.save.SaveManager;
import script.ScriptEngine;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.assets.PropertyLoader;
import game.assets.SpriteIndex;
import game.assets.TextureLoader;
import game.entity.Player2;
import game.render.AnimationLibrary;
import game.render.ImageLoader;
import game.render.MessageRenderer;
import game.render.SpriteBatch;
import game.render.TextureCache;
import activity.Activity2;

public class GameRenderer implements GLSurfaceView.Renderer {
	private GameScreen currentScreen;
	private GameScreen dungeonScreen;
	private GameScreen shopScreen;
	private GameScreen equipmentScreen;
	private GameScreen inventoryScreen;
	private GameScreen statusScreen;
	private GameScreen mapScreen;
	private GameScreen templeScreen;
	private GameScreen spellScreen;
	private GameScreen identifyScreen;
	private GameScreen auctionScreen;
	private GameScreen settingsScreen;
	private GameScreen tradeScreen;
	private GameScreen characterSelectScreen;
	private GameScreen titleScreen;
	private GameScreen creditsScreen;
	private GameScreen gameOverScreen;
	private GameScreen chestScreen;
	private GameScreen rechargeScreen;
	private GameScreen statisticsScreen;
	private GameScreen highscoreScreen;
	private final ServiceLocator game;
	private final AchievementTracker input;
	private final float viewScaleX;
	private final float viewScaleY;
	private long fps;
	private long frameCount;
	private long lastFrameTime;
	private long fpsTimer;
	private boolean loading;
	private boolean needsInit;
	private SpriteBatch textureAtlas;

	public GameRenderer(ServiceLocator game, AchievementTracker input, float viewScaleX, float viewScaleY) {
		this.game = game;
		this.input = input;
		this.viewScaleX = viewScaleX;
		this.viewScaleY = viewScaleY;
		this.needsInit = true;
	}

	/**
	 * Needs textureAtlas and the dungeon manager from initGraphics, so it can only run after it.
	 */
	private void initScreens() {
		this.dungeonScreen = new DungeonScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.shopScreen = new ShopScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.equipmentScreen = new EquipmentPanel(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.inventoryScreen = new InventoryScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.statusScreen = new StatusPanel(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.mapScreen = new MapScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.templeScreen = new TempleScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.spellScreen = new SpellScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.identifyScreen = new IdentifyScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.auctionScreen = new AuctionHouseScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.settingsScreen = new SettingsScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.tradeScreen = new TradePanel(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.characterSelectScreen = new CharacterSelectScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.titleScreen = new TitleScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.creditsScreen = new CreditsScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.gameOverScreen = new GameOverScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.chestScreen = new ChestScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.statisticsScreen = new StatisticsScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.rechargeScreen = new RechargeScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.highscoreScreen = new HighscoreScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		Inventory camera = new Inventory(this.game);
		this.game.setInventory(camera);
		ScriptEngine provider = new ScriptEngine(this.game);
		this.game.setScriptEngine(provider);
		MessageBox messages = new MessageBox(this.game.getLocalizer());
		this.game.setMessageBox(messages);
		// The chest is built from the inventory registered just above, so the inventory must be
		// set first.
		Chest factory = new Chest(this.game.getInventory(), this.game.getEntityFactory());
		this.game.setChest(factory);
		Player2 player = Player2.createOfType(2, this.game);
		this.game.getDungeonManager().setPlayer(player);
		this.currentScreen = this.titleScreen;
		this.currentScreen.layout();
		MessageRenderer renderer = new MessageRenderer(this.game.getResourceLoader(), this.game.getSoundManager(), this.game.getAnimationLibrary());
		this.game.setMessageRenderer(renderer);
		// Counters restart here so frame timing ignores the time spent loading.
		this.frameCount = 0L;
		this.fpsTimer = System.currentTimeMillis();
		this.lastFrameTime = System.currentTimeMillis();
		// Clearing loading stops onDrawFrame from calling initScreens again and turns on HUD
		// drawing.
		this.loading = false;
		this.scheduleCheck();
	}

	private void initGraphics(GL10 canvas) {
		// The cast requires a context that implements GL11 and throws ClassCastException
		// otherwise.
		GL11 backend = (GL11)canvas;
		TextureCache textureCache = new TextureCache(backend);
		this.game.setTextureCache(textureCache);
		TextureLoader decoder = new TextureLoader(backend, this.game.getSaveManager());
		this.game.setTextureLoader(decoder);
		this.textureAtlas = new SpriteBatch(1024, backend);
		// The image loader depends on the texture loader and cache made above, and later services
		// build on it, so this order must be kept.
		ImageLoader imageFactory = new ImageLoader(this.game.getSaveManager(), decoder, textureCache, this.game.getLocalizer());
		this.game.setImageLoader(imageFactory);
		AnimationLibrary animationSetFactory = new AnimationLibrary();
		this.game.setAnimationLibrary(animationSetFactory);
		SpriteIndex spriteFactory = new SpriteIndex(imageFactory);
		this.game.setSpriteIndex(spriteFactory);
		PropertyLoader resourceLoader = new PropertyLoader(spriteFactory, animationSetFactory);
		this.game.setResourceLoader(resourceLoader);
		MapTileLoader musicFactory = new MapTileLoader(this.game.getImageLoader(), this.game.getSaveManager());
		this.game.setMapTileLoader(musicFactory);
		DungeonManager dungeonManager = new DungeonManager(this.game);
		this.game.setDungeonManager(dungeonManager);
		dungeonManager.setSession(this.game.getGameState());
		dungeonManager.setAchievements(this.game.getSettings());
		dungeonManager.setStats(this.input);
		// The loading screen is kept only as currentScreen until initScreens replaces it with the
		// title screen.
		this.currentScreen = new LoadingScreen(this.game, this.textureAtlas, this.viewScaleX, this.viewScaleY);
		this.currentScreen.layout();
	}

	// Posts message -1 to the activity handler after a random 8-30 s delay when both checks match.
	private void scheduleCheck() {
		// Nothing is scheduled when the package name equals the decoded constant or when
		// checkLicense returns anything other than 1.
		if (!this.game.getSettings().getPackageName().equals(new String(Base64.decode("Y29tLnBhcmFsbGVscmVhbGl0aWVzLmRkZGRk", 0)))) {
			if (this.game.getScriptEngine().checkLicense(this.game.getSettings().getPackageName()) == 1) {
				(new Thread() {
					@Override
					public void run() {
						long delayMs = (long)(MathUtil.nextIntInRange(8, 30) * 1000);

						try {
							// The wait runs on its own thread so it never blocks rendering; an
							// interrupt only ends the wait early.
							Thread.sleep(delayMs);
						} catch (InterruptedException ignored) {
						}

						Activity2.handler.sendEmptyMessage(-1);
					}
				}).start();
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 canvas) {
		long elapsed = System.currentTimeMillis() - this.lastFrameTime;
		// Caps the rate near 60 frames per second: a frame that took 10 ms sleeps another 6 ms.
		if (elapsed < 16L) {
			try {
				Thread.sleep(16L - elapsed);
			} catch (InterruptedException ignored) {
			}
		}

		this.lastFrameTime = System.currentTimeMillis();
		GameState session = this.game.getGameState();
		// Captured before update so a score change made during update marks a screen switch.
		int previousScore = session.getScore();
		this.currentScreen.update();
		this.game.getPointer().endFrame();
		this.currentScreen.frameTime = this.fps;
		// A screen that asks for a switch is not drawn that frame; the new screen is laid out
		// below and drawn from the next frame.
		if (session.getScore() == previousScore) {
			this.currentScreen.draw(canvas);
		}

		if (!this.loading) {
			this.currentScreen.renderHud(canvas);
		}

		++this.frameCount;
		// fps is the frame count of the last window of at least one second; screens receive it as
		// frameTime on the following frame.
		if (System.currentTimeMillis() - this.fpsTimer >= 1000L) {
			this.fps = this.frameCount;
			this.frameCount = 0L;
			this.fpsTimer = System.currentTimeMillis();
		}

		SaveManager fileManager = this.game.getSaveManager();
		if (this.loading) {
			// The loading screen signals completion by setting a score other than 14.
			if (session.getScore() != 14) {
				this.initScreens();
			}
		} else if (session.getScore() != previousScore) {
			// Score 6 and unlisted values keep the current screen, but layout below still runs on
			// it.
			switch(session.getScore()) {
			case 0:
				this.currentScreen = this.titleScreen;
				break;
			case 1:
				this.currentScreen = this.dungeonScreen;
				break;
			case 2:
				this.currentScreen = this.inventoryScreen;
				break;
			case 3:
				this.currentScreen = this.shopScreen;
				break;
			case 4:
				this.currentScreen = this.settingsScreen;
				break;
			case 5:
				this.currentScreen = this.equipmentScreen;
				break;
			case 6:
			default:
				break;
			case 7:
				this.currentScreen = this.statusScreen;
				break;
			case 8:
				this.currentScreen = this.mapScreen;
				break;
			case 9:
				this.currentScreen = this.templeScreen;
				break;
			case 10:
				this.currentScreen = this.spellScreen;
				break;
			case 11:
				this.currentScreen = this.identifyScreen;
				break;
			case 12:
				this.currentScreen = this.auctionScreen;
				break;
			case 13:
				this.currentScreen = this.tradeScreen;
				break;
			case 15:
				this.currentScreen = this.characterSelectScreen;
				break;
			case 16:
				this.currentScreen = this.creditsScreen;
				break;
			case 17:
				this.currentScreen = this.gameOverScreen;
				break;
			case 18:
				this.currentScreen = this.statisticsScreen;
				break;
			case 19:
				this.currentScreen = this.chestScreen;
				break;
			case 20:
				this.currentScreen = this.rechargeScreen;
				break;
			case 21:
				this.currentScreen = this.highscoreScreen;
			}

			this.currentScreen.layout();
		}

		// Runs at the end of every frame, including loading frames.
		fileManager.flushLog();
	}

	@Override
	public void onSurfaceChanged(GL10 canvas, int width, int height) {
		canvas.glViewport(0, 0, width, height);
		// Projection (5889 = GL_PROJECTION) is an orthographic view with y flipped, so (0, 0) is
		// the top-left pixel and y grows downward; 5888 = GL_MODELVIEW.
		canvas.glMatrixMode(5889);
		canvas.glLoadIdentity();
		canvas.glOrthof(0.0F, (float)width, (float)height, 0.0F, 1.0F, -1.0F);
		canvas.glMatrixMode(5888);
		canvas.glLoadIdentity();
		GameState session = this.game.getGameState();
		synchronized(session) {
			// Only the first surface change builds the services; later size changes only reset the
			// viewport and projection.
			if (this.needsInit) {
				try {
					// Score 14 marks the loading phase that onDrawFrame waits on.
					session.setScore(14);
					this.loading = true;
					this.initGraphics(canvas);
				} catch (Exception failure) {
					throw new RuntimeException(failure);
				}

				this.needsInit = false;
			}

		}
	}

	@Override
	public void onSurfaceCreated(GL10 canvas, EGLConfig ignoredConfig) {
		canvas.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
		// Smooth shading (7425), depth test on (2929) with GL_LEQUAL (515), and GL_NICEST (4354)
		// for the perspective correction hint (3152).
		canvas.glShadeModel(7425);
		canvas.glClearDepthf(1.0F);
		canvas.glEnable(2929);
		canvas.glDepthFunc(515);
		canvas.glHint(3152, 4354);
	}
}
