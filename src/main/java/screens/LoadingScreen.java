/*
 * Creates the shared game services one stage per frame while a progress bar fills. Steps 1 to 3
 * build the spell book and hint table, then the entity factory, then the text renderer, and step 4
 * waits for sounds; each of these four stages adds a quarter to progress. Once all are done, the
 * game state's score is set to 0 on every following frame.
 */
package screens;

import javax.microedition.khronos.opengles.GL10;

import app.game.GameState;
import app.game.HintTable;
import game.assets.ServiceLocator;
import game.entity.EntityFactory;
import game.render.GlyphQuad;
import game.render.ImageLoader;
import game.render.SpriteBatch;
import game.render.TextRenderer;
import spell.SpellBook;

/*
 * LoadingScreen is the loading screen screen
 * that is shown while the game is loading
 * some of its resources
 */
public class LoadingScreen extends GameScreen {
	/**
	 * Fraction from 0 to 1 that sets how much of the coloured bar draw shows.
	 */
	private double progress;
	/**
	 * The current stage; layout resets it to 0, and each update call moves it forward by at most
	 * one stage.
	 */
	private int step;

	private final GlyphQuad barImage;
	private final GlyphQuad barColourImage;
	/**
	 * Holds the image shown on the loading screen.
	 */
	private final GlyphQuad screenImage;
	/**
	 * The bar's rectangle in layout coordinates, which draw uses both to place the bar and to clip
	 * it.
	 */
	private final int barX;
	private final int barY;
	private final int barWidth;
	private final int barHeight;

	/**
	 * Constructor for LoadingScreen
	 *
	 * @param serviceLocator
	 * @param batch
	 * @param scaleX
	 * @param scaleY
	 */
	public LoadingScreen(ServiceLocator serviceLocator, SpriteBatch batch, float scaleX, float scaleY) {
		super(serviceLocator, batch, scaleX, scaleY, false);

		ImageLoader imageLoader = serviceLocator.getImageLoader();

		this.barImage = imageLoader.load("gfx/non_atlas/loading_bar.png");
		this.barColourImage = imageLoader.load("gfx/non_atlas/loading_bar_colour.png");
		this.screenImage = imageLoader.load("gfx/non_atlas/loading_screen.png");
		this.barX = 20;
		this.barY = 388;
		this.barWidth = 440;
		this.barHeight = 24;
	}

	/* (non-Javadoc)
	 * @see screens.GameScreen#update()
	 */
	@Override
	public void update() {
		GameState state = this.world.getGameState();
		// Any pending notice is taken and thrown away, so it cannot act on this screen or carry
		// over to a later one.
		state.consumePendingNotice();

		try {
			switch (this.step) {
				case 0:
					// Step 0 only uses up one frame, so the first loading stage runs on a later
					// frame than the first draw.
					this.step++;
					break;
				case 1:
					SpellBook spellBook = new SpellBook(this.game.getLocalizer(), this.game.getXmlLoader());
					this.game.setSpellBook(spellBook);

					HintTable hintTable = new HintTable(this.game.getHintData(), this.game.getLocalizer());
					this.game.setHintTable(hintTable);

					this.progress += 1.0 / 4.0;
					this.step++;
					break;
				case 2:
					EntityFactory entityFactory = new EntityFactory(this.game);
					this.game.setEntityFactory(entityFactory);

					this.progress += 1.0 / 4.0;
					this.step++;
					break;
				case 3:
					TextRenderer textRenderer = new TextRenderer(this.graphics, this.game.getSaveManager());
					this.game.setTextRenderer(textRenderer);
					textRenderer.load(this.game.getFontAssets());

					this.progress += 1.0 / 4.0;
					this.step++;
					break;
				case 4:
					// Step 4 waits, without a timeout, until the sound manager reports that it has
					// loaded.
					if (this.game.getSoundManager().isLoaded()) {
						this.progress += 1.0 / 4.0;
						this.step++;
					}

					break;
				default:
					// Reached on every frame after step 4.
					this.world.getGameState().setScore(0);
					break;
			}
		} catch (Exception e) {
			// Failures while loading are rethrown unchecked and not recovered from.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void draw(GL10 g) {
		g.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		g.glLoadIdentity();
		g.glScalef(this.scaleX, this.scaleY, 0);
		this.graphics.enableClientStates();

		this.graphics.addQuad(this.screenImage, 0, 0);
		this.graphics.addQuad(this.screenImage, 0, 0);
		// The scissor works in surface pixels with its origin at the bottom, so y is flipped
		// against an 800-high layout: 800 - 24 - 388 = 388. The width follows progress, for
		// example 0.5 gives 220 of the 440 pixels.
		this.graphics.setScissor((int) (this.barX * this.scaleX),
						(int) ((800 - this.barHeight - this.barY) * this.scaleY),
						(int) ((this.barWidth * this.progress) * this.scaleX),
						(int) (this.barHeight * this.scaleY));
		this.graphics.addQuad(this.barColourImage, this.barX, this.barY);
		this.graphics.endScissor();
		// The plain bar is drawn unclipped after endScissor, on top of the partly revealed
		// coloured bar.
		this.graphics.addQuad(this.barImage, this.barX, this.barY);
		this.graphics.flush();
	}

	/* (non-Javadoc)
	 * @see screens.GameScreen#layout()
	 */
	@Override
	public void layout() {
		// Restarts the stages from step 0, then points the resource loader at the hint data.
		this.step = 0;
		this.game.getResourceLoader().setFileSource(this.game.getHintData());
	}
}
