package screens;

import java.text.MessageFormat;

import javax.microedition.khronos.opengles.GL10;

import app.game.GameState;
import app.game.Settings;
import app.pathing.MathUtil;
import dialog.Button2;
import dialog.InputState;
import dialog.MessageBox;
import dungeon.TileMap;
import game.assets.ServiceLocator;
import game.assets.SpriteIndex;
import game.entity.Entity;
import game.entity.Player2;
import game.entity.Projectile;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import input.Pointer;
import input.Touch;
import util.HitTest;

/**
 * The dungeon itself (screen 1): the map in the top 480x576, the player's messages and status
 * below it, and the buttons. Each frame the player's touch becomes the InputState that the
 * MessageBox hands to the game, and the DungeonManager runs one update.
 */
public class DungeonScreen extends GameScreen {

	private final GlyphQuad hudPanel;
	private final Button2 mapButton, spellsButton, restButton, searchButton, fireButton, stairsButton;
	private GlyphQuad[] tiles;
	// A press on the map or on Rest, kept until the finger lifts on the player's turn, and the
	// frames it has been held.
	private Touch press;
	private int held;

	public DungeonScreen(ServiceLocator serviceLocator, SpriteBatch graphics, float scaleX, float scaleY) {
		super(serviceLocator, graphics, scaleX, scaleY, true);
		hudPanel = assets.loadTexture("gfx/ui/dungeon/hud_panel.png", true);
		mapButton = new Button2("gfx/ui/dungeon/map_button.png", true, assets);
		spellsButton = new Button2("gfx/ui/dungeon/spells_button.png", true, assets);
		restButton = new Button2("gfx/ui/dungeon/rest_button.png", true, assets);
		searchButton = new Button2("gfx/ui/dungeon/search_button.png", true, assets);
		fireButton = new Button2("gfx/ui/dungeon/fire_button.png", "gfx/ui/dungeon/fire_button_disabled.png", true, assets);
		stairsButton = new Button2("gfx/ui/dungeon/stairs_button.png", "gfx/ui/dungeon/stairs_button_disabled.png", true, assets);
		// One row of six 76x72 buttons above the tabs, which sit on the bottom edge here.
		Button2[] row = { mapButton, spellsButton, restButton, searchButton, fireButton, stairsButton };
		for (int i = 0; i < row.length; i++) {
			row[i].posX = 6 + i * 78;
			row[i].posY = 664;
		}
		for (Button2 tab : new Button2[] { equipmentTab, inventoryTab, statusTab, settingsTab }) {
			tab.posY = 800 - tab.height;
		}
	}

	@Override
	public void update() {
		GameState state = session.getSession();
		Settings settings = session.getSettings();
		MessageBox messages = game.getMessageBox();
		Player2 player = session.getPlayer();
		state.tickLight();

		if (settings.getPendingHint() != null) {
			hudState.showDialog(game.getHints().getHints(settings.getPendingHint()), 8);
			settings.clearPendingHint();
		}

		Pointer pointer = game.getPointer();
		Touch touch = pointer.getTouch();
		// The finger's last place is kept while it is down, so a button can be held.
		if (!pointer.isDown() || touch.dragX != -500) {
			viewWidth = touch.dragX;
			viewHeight = touch.dragY;
		}

		fireButton.disabled = player.projectileWeapon == null || player.isTargeting();
		stairsButton.disabled = !session.getCanDescend() && !session.getCanAscend();

		InputState input = new InputState(-500, -500);
		// the screen a tapped button opens
		int menu = 1;
		if (hudState.open) {
			handleTap(touch.x, touch.y, state.consumePendingNotice());
		} else if (HitTest.contains(settingsTab, touch.x, touch.y) || state.consumePendingNotice()) {
			menu = 4;
		} else if (HitTest.contains(inventoryTab, touch.x, touch.y)) {
			menu = 2;
		} else if (HitTest.contains(equipmentTab, touch.x, touch.y)) {
			menu = 5;
		} else if (HitTest.contains(statusTab, touch.x, touch.y)) {
			menu = 7;
		} else if (HitTest.contains(mapButton, touch.x, touch.y)) {
			menu = 8;
		} else if (HitTest.contains(spellsButton, touch.x, touch.y)) {
			menu = 10;
		} else if (HitTest.contains(stairsButton, touch.x, touch.y)) {
			input.stairsTapped = true;
		} else if (HitTest.contains(fireButton, touch.x, touch.y)) {
			// The next tap on the map fires the projectile weapon at it.
			player.targeting = !player.targeting;
		} else if (messages.hasMore()) {
			// While messages are queued a press shows the next one.
			input.x = touch.x;
			input.y = touch.y;
		} else if (touch.x != -500 && touch.y < 576 || HitTest.contains(restButton, touch.x, touch.y)) {
			press = touch;
			held = 0;
		}
		// Lifted on the player's turn, a press on Rest rests, one on the map walks or fires there,
		// and one held there for half a second looks at the tile. One lifted while the player is
		// asleep is dropped, as he can take none.
		if (press != null && pointer.isDown()) {
			held++;
		} else if ((player.flags & 0x800000L) != 0L) {
			press = null;
		} else if (press != null && session.getCurrentEntity() == null && !player.isTurnDone()) {
			if (press.y >= 576) {
				input.rest = true;
			} else if (held < 30) {
				input.touchX = press.x;
				input.touchY = press.y;
				input.fire = player.targeting;
				input.tapped = !player.targeting;
			} else {
				input.x = press.x;
				input.y = press.y;
				input.tapped = true;
			}
			press = null;
		}
		input.search = !hudState.open && pointer.isDown() && HitTest.contains(searchButton, viewWidth, viewHeight);
		messages.setPosition(input);

		if (!session.isPaused()) {
			session.update();
		}
		// What is done in a menu is done on the player's turn, so a menu opens only once the turn
		// loop has handed the player control; a tap before that is lost.
		if (menu != 1 && session.getCurrentEntity() == null && !player.isTurnDone()) {
			state.setScore(menu);
		}
		game.getMessageRenderer().update(session.isPaused());

		// A grave loaded on its own thread hands its items over once it is done, which may be within
		// the update that began it; a failed load is given up. Only a permadeath game loots graves,
		// and there the player's own items go into a grave only at death.
		if (player.getActionState() == 12 || !player.isLooting() && player.hp > 0 && state.isPermaDeath()
				&& !player.graveItems.isEmpty()) {
			player.dropGraveItems();
		}

		if (session.isSaveDue()) {
			game.getSaveManager().save(true);
			session.setSaveDue(false);
		}

		// The text stays for four 30-frame ticks after the last message; queued ones wait for a
		// press.
		if (!messages.hasMore() && --messages.duration <= 0) {
			messages.duration = 30;
			messages.tick();
		}
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0);
		graphics.enableClientStates();

		TileMap map = session.getMap();
		boolean paused = session.isPaused();
		SpriteIndex sprites = game.getSpriteIndex();
		// A shake moves the whole map a few pixels each frame.
		int shake = session.getSession().tickShake() ? MathUtil.nextIntInRange(-4, 4) : 0;
		int scrollX = map.getScrollX() + shake;
		int scrollY = map.getScrollY() + shake;

		for (int ty = scrollY / 48; ty <= (scrollY + 576) / 48; ty++) {
			for (int tx = scrollX / 48; tx <= (scrollX + 480) / 48; tx++) {
				if (map.getTile(tx, ty).seen) {
					graphics.addQuad(tiles[map.getTile(tx, ty).tileId], tx * 48 - scrollX, ty * 48 - scrollY);
				}
			}
		}

		Player2 player = session.getPlayer();
		for (Entity entity : session.getEntities()) {
			if (entity.active && entity.visible) {
				drawEntity(entity, sprites, scrollX, scrollY, paused);
			}
		}
		drawEntity(player, sprites, scrollX, scrollY, paused);

		// The projectile in flight ends only once its dying animation has played here.
		Projectile projectile = session.getLevelInfo();
		if (projectile != null && projectile.alive) {
			graphics.setRotation(projectile.angle);
			graphics.addQuad(sprites.getProperties(projectile.getFrameId()), (int) projectile.posX - scrollX, (int) projectile.posY - scrollY);
			projectile.advanceAnimation(paused);
		}

		game.getMessageRenderer().draw(graphics, textRenderer, sprites, scrollX, scrollY);

		graphics.addQuad(hudPanel, 0, 576);
		MessageBox messages = game.getMessageBox();
		if (messages.getText() != null) {
			drawRect.x = messages.offsetX;
			drawRect.y = 580;
			drawRect.width = 464;
			drawRect.height = 36;
			textRenderer.queueText(0, messages.getText() + (messages.hasMore() ? " >>" : ""), 20, drawRect, 0, 1, null);
		}
		drawRect.x = 8;
		drawRect.y = 620;
		drawRect.width = 464;
		drawRect.height = 36;
		textRenderer.queueText(player.hp * 4 <= player.maxHp ? 2 : 0, MessageFormat.format(textMetrics.translate("HP {0}/{1}  MP {2}/{3}  Level {4}  XP {5}  Gold {6}"),
				player.hp, player.maxHp, player.mp, player.maxMp, player.level, player.experience, player.getMoney()), 20, drawRect, 0, 1, null);

		drawButton(mapButton);
		drawButton(spellsButton);
		drawButton(restButton);
		drawButton(searchButton);
		drawButton(fireButton);
		drawButton(stairsButton);
		drawTabs(gl);
	}

	private void drawEntity(Entity entity, SpriteIndex sprites, int scrollX, int scrollY, boolean paused) {
		graphics.setFlipUv(entity.facingLeft);
		graphics.addQuad(sprites.getProperties(entity.getFrameId()), entity.posX - scrollX, entity.posY - scrollY);
		entity.advanceAnimation(paused);
	}

	@Override
	public void layout() {
		if (tiles == null) {
			tiles = game.getMapTileLoader().loadTiles("dungeon");
		}
		// Like the other screens it fades in; this also ends the dim light a loaded or new game
		// comes from.
		session.getSession().setBrightLight();
		session.centerCamera();
	}
}
