/*
 * Shows the player's lifetime counters as nine label and value rows over the title background, and
 * leaves when the return button is tapped or a pending notice arrives. layout resets the screen to
 * its waiting state, brightens the light and formats every counter once. update watches for the
 * exit trigger, dims the light and, once the fade ends, calls setScore(0) on the game. draw only
 * renders the cached text, and since the value fields are filled only by layout, layout has to run
 * before draw.
 */
package screens;

import app.game.AchievementTracker;
import app.game.GameState;
import dialog.Button2;
import game.assets.ServiceLocator;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import input.Touch;
import util.HitTest;
import javax.microedition.khronos.opengles.GL10;

public class StatisticsScreen extends GameScreen {
	
	/**
	 * 0 while waiting for the exit trigger, 1 once the light is dimming toward leaving; layout
	 * resets it to 0.
	 */
	private int state;
	
	/**
	 * Translated once in the constructor with a colon appended; the matching value fields below
	 * are refreshed in layout.
	 */
	private final String deathsLabel;
	private final String goldLabel;
	private final String killsLabel;
	private final String itemsAuctionedLabel;
	private final String secretDoorsLabel;
	private final String trapsLabel;
	private final String itemsIdentifiedLabel;
	private final String doorsBrokenLabel;
	private final String auctionEarningsLabel;
	
	private String deathsValue;
	private String goldValue;
	private String killsValue;
	private String itemsAuctionedValue;
	private String secretDoorsValue;
	private String trapsValue;
	private String itemsIdentifiedValue;
	private String doorsBrokenValue;
	private String auctionEarningsValue;
	
	/** The title screen background image. */
	private final GlyphQuad titleImage = assets.loadImage(
			"gfx/title_screen/title_screen.png", true);
	
	/** The "Statistics" image. */
	private final GlyphQuad statisticsImage = assets.loadImage(
			"gfx/title_screen/statistics.png", true);
	
	/** The treasure chest image. */
	private final GlyphQuad treasureChestImage = assets.loadImage(
			"gfx/title_screen/treasure_chest.png", true);
	
	private final Button2 returnButton = new Button2(
			"gfx/ui/return_button.png", true, assets);

	public StatisticsScreen(ServiceLocator assets, SpriteBatch graphics,
			float scaleX, float scaleY) {
		
		super(assets, graphics, scaleX, scaleY, true);
		
		returnButton.posX = 179;
		returnButton.posY = 745;
		
		deathsLabel          = Text.translate("Total deaths")       + ":";
		goldLabel            = Text.translate("Total gold")         + ":";
		killsLabel           = Text.translate("Total kills")        + ":";
		itemsAuctionedLabel  = Text.translate("Items auctioned")    + ":";
		secretDoorsLabel     = Text.translate("Secret doors found") + ":";
		trapsLabel           = Text.translate("Traps discovered")   + ":";
		itemsIdentifiedLabel = Text.translate("Items identified")   + ":";
		doorsBrokenLabel     = Text.translate("Doors broken down")  + ":";
		auctionEarningsLabel = Text.translate("Auction earnings")   + ":";
		
	}

	@Override
	public void update() {
		Touch t = registry.getInput().getTouch();
		GameState g = services.getGame();

		// The light is ticked every frame in both states.
		g.tickLight();
		if (state == 0) {
			// A tap on return and a pending notice both start the fade; because the button is
			// checked first, the notice is only consumed when the button was not hit.
			if (HitTest.contains(returnButton, t.x, t.y)
				|| g.consumePendingNotice())
			{
				g.setDimLight();
				state = 1;
			}
		} else {
			// During the fade any notice is consumed and dropped, and the light is ticked a second
			// time this frame; setScore(0) runs only once isFading reports false.
			g.consumePendingNotice();
			g.tickLight();
			if (!g.isFading()) {
				services.getGame().setScore(0);
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0);

		graphics.enableClientStates();

		// Draw the title screen background.
		graphics.addQuad(titleImage,    0,  0);

		// Draw the 'Statistics' image.
		graphics.addQuad(statisticsImage,  13,  20);

		// Draw the chest image.
		graphics.addQuad(treasureChestImage,  177, 407);
		
		// Rows are 55 units apart starting at y 203, each with a label cell at x 18 (244 wide) and
		// a value cell at x 262 (200 wide); labels pass 0 and values pass 2 as the fifth argument.
		// The nine rows end at 643 + 48 = 691, above the return button at y 745.
		drawRect.x = 18;
		drawRect.y = 203;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, killsLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 203;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, killsValue, 30, drawRect,
				2,
				1, null);
		
		drawRect.x = 18;
		drawRect.y = 258;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, deathsLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 258;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, deathsValue, 30, drawRect,
				2,
				1, null);
		
		drawRect.x = 18;
		drawRect.y = 313;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, goldLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 313;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, goldValue, 30, drawRect,
				2,
				1, null);
		
		drawRect.x = 18;
		drawRect.y = 368;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, itemsIdentifiedLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 368;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, itemsIdentifiedValue, 30, drawRect,
				2,
				1, null);
		
		drawRect.x = 18;
		drawRect.y = 423;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, itemsAuctionedLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 423;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, itemsAuctionedValue, 30, drawRect,
				2,
				1, null);
		
		drawRect.x = 18;
		drawRect.y = 478;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, secretDoorsLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 478;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, secretDoorsValue, 30, drawRect,
				2,
				1, null);
		
		drawRect.x = 18;
		drawRect.y = 533;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, trapsLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 533;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, trapsValue, 30, drawRect,
				2,
				1, null);
		
		drawRect.x = 18;
		drawRect.y = 588;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, doorsBrokenLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 588;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, doorsBrokenValue, 30, drawRect,
				2,
				1, null);
		
		drawRect.x = 18;
		drawRect.y = 643;
		drawRect.width = 244;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, auctionEarningsLabel, 30, drawRect,
				0,
				1, null);
		
		drawRect.x = 262;
		drawRect.y = 643;
		drawRect.width = 200;
		drawRect.height = 48;
		textRenderer.drawTextInRect(
				0, auctionEarningsValue, 30, drawRect,
				2,
				1, null);

		// The return button is drawn last, on top of the rows.
		drawButton(returnButton);
		
	}

	@Override
	public void layout() {
		// Reset to waiting each time the screen is laid out, so coming back here after a fade does
		// not go straight to leaving again.
		state = 0;
		services.getGame().setBrightLight();
		
		// Cache the formatted value text.
		AchievementTracker stats = services.getStatistics();
		deathsValue          = numberFormat.format(stats.getTotalDeaths());
		goldValue            = numberFormat.format(stats.getTotalMoney());
		killsValue           = numberFormat.format(stats.getTotalKills());
		itemsAuctionedValue  = numberFormat.format(stats.getItemsAuctioned());
		secretDoorsValue     = numberFormat.format(stats.getSecretDoorsFound());
		trapsValue           = numberFormat.format(stats.getTrapsDiscovered());
		itemsIdentifiedValue = numberFormat.format(stats.getItemsIdentified());
		doorsBrokenValue     = numberFormat.format(stats.getDoorsBrokenDown());
		auctionEarningsValue = numberFormat.format(stats.getMoneyFromSoldItems());
	}

}
