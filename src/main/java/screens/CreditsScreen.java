/*
 * Scrolls the lines of the credits.dat asset upward over the title background, then returns to the
 * title screen when the return button is tapped. The constructor reads the whole file once. layout
 * puts the scroll start just below the screen, and update moves it up one pixel a frame. After a
 * tap, update dims the light and waits in state 1 until the fade ends before setting score 0,
 * which the renderer maps to the title screen. draw restarts the scroll once every line has gone
 * past the top.
 */
package screens;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

import app.game.GameState;
import dialog.Button2;
import game.assets.ServiceLocator;
import game.render.GlyphQuad;
import game.render.Rect2;
import game.render.SpriteBatch;
import game.render.TextRenderer;
import activity.Activity2;
import util.HitTest;
import input.Touch;

public class CreditsScreen extends GameScreen {

	private int state;
	private int scrollY;
	private final GlyphQuad titleBackground = this.assets.loadTexture("gfx/title_screen/title_screen.png", true);
	private final GlyphQuad chestImage = this.assets.loadTexture("gfx/title_screen/treasure_chest.png", true);
	private final Button2 returnButton = new Button2("gfx/ui/return_button.png", true, this.assets);
	private final String[] creditLines;
	private final Rect2 creditsClip;

	public CreditsScreen(ServiceLocator game, SpriteBatch batch, float scaleX, float viewScaleY) {
		super(game, batch, scaleX, viewScaleY, true);
		this.returnButton.posX = 179;
		this.returnButton.posY = 745;
		StringBuilder buffer = new StringBuilder();
		BufferedReader input = null;

		try {
			InputStream stream = Activity2.activity.getAssets().open("credits.dat");
			input = new BufferedReader(new InputStreamReader(stream));

			String line;
			while((line = input.readLine()) != null) {
				buffer.append(line + "\n");
			}

			// String.split drops trailing empty strings, so empty lines at the end of the file
			// produce no entries.
			this.creditLines = buffer.toString().split("\n");
			input.close();
		} catch (IOException ioError) {
			throw new RuntimeException(ioError);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}

		}

		// Clip area in screen pixels, starting 61 units down so text never covers the top; with
		// viewScaleY 1.5 it starts at y 91.
		this.creditsClip = new Rect2((int)(0.0F * scaleX), (int)(61.0F * viewScaleY), (int)(480.0F * scaleX), (int)(800.0F * viewScaleY));
	}

	@Override
	public void update() {
		Touch touch = this.game.getPointer().getTouch();
		GameState scriptGlobals = Game.getGameState();
		scriptGlobals.tickLight();
		if (this.state == 0) {
			if (HitTest.contains(this.returnButton, (float)touch.x, (float)touch.y) || scriptGlobals.consumePendingNotice()) {
				// After the tap, the screen waits in state 1 until the fade has finished, then returns
				// to the title screen.
				scriptGlobals.setDimLight();
				this.state = 1;
			}
		} else {
			scriptGlobals.consumePendingNotice();
			scriptGlobals.tickLight();
			if (!scriptGlobals.isFading()) {
				Game.getGameState().setScore(0);
			}
		}

		// One pixel per update; scrollY 800 puts the first line just below the 800-unit-high
		// screen.
		--this.scrollY;
	}

	@Override
	public void draw(GL10 canvas) {
		canvas.glClear(16384 | 256);
		canvas.glLoadIdentity();
		canvas.glScalef(this.scaleX, this.scaleY, 0.0F);
		this.graphics.enableClientStates();
		this.graphics.addQuad(this.titleBackground, 0, 0);
		this.graphics.addQuad(this.chestImage, 177, 407);
		int fontSize = 25;
		int height = TextRenderer.lineHeight(25);
		int y = this.scrollY;
		// stays true only when every line has scrolled above the top
		boolean end = true;
		this.drawRect.x = 0;
		this.drawRect.y = y;
		this.drawRect.width = 480;
		this.drawRect.height = height;

		for(String line : this.creditLines) {
			// Lines wholly above the top are skipped but still advance y, so later lines keep
			// their places.
			if (y < -height) {
				y += height;
			} else {
				this.drawRect.y = y;
				// Lines over 30 characters use size 20 to fit the 480-unit width.
				if (line.length() > 30) {
					fontSize = 20;
				} else {
					fontSize = 25;
				}

				TextRenderer.draw(0, line, fontSize, this.drawRect, 1, 1, this.creditsClip);
				y += height;
				end = false;
				// Lines below the bottom edge are not drawn.
				if (y >= 800) {
					break;
				}
			}
		}

		this.drawButton(this.returnButton);
		if (end) {
			this.scrollY = 800;
		}

	}

	@Override
	public void layout() {
		this.state = 0;
		Game.getGameState().setBrightLight();
		this.scrollY = 800;
	}
}
