/*
 * Draws a scrollable, zoomable overview of the current floor's tile map, with colored markers for
 * entities and the player, a color legend, and zoom, center and return buttons. layout runs first:
 * it reads the floor, picks the largest zoom and places the camera. update then polls one touch
 * per frame to pan by dragging inside the 450-pixel square viewport or to change zoom, and draw
 * renders the tiles clipped to that viewport. Positions convert between world pixels (48 per tile)
 * and screen pixels (one block sprite width per tile), and focusX/focusY keep the view's center in
 * world pixels so it survives a zoom change.
 */
package screens;

import java.text.MessageFormat;

import javax.microedition.khronos.opengles.GL10;

import app.entities.Door;
import app.entities.Grave;
import app.game.GameState;
import app.game.Settings;
import dialog.Button2;
import dungeon.Tile;
import dungeon.TileMap;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.Monster;
import game.entity.Player2;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import input.Touch;
import util.HitTest;

public class MapScreen extends GameScreen {
	
	private final static int PANEL_X = 0, PANEL_Y = 0;

	/**
	 * focusX/focusY hold the viewport center in world pixels, snapped to a multiple of 48 by
	 * updateFocus; lastTouchX/lastTouchY hold the previous drag position, with -500 meaning no
	 * drag is in progress.
	 */
	private int focusX, focusY, lastTouchX, lastTouchY;

	private GlyphQuad panelSprite;
	/**
	 * One block sprite per zoom level, indexed by zoomLevel; its width is used as the on-screen
	 * size of one tile on both axes.
	 */
	private GlyphQuad[] blockSprites;
	
	private Button2 returnButton;
	private Button2 zoomInButton, centerButton, zoomOutButton;

	private String staircaseLabel, chestLabel, trapLabel, graveLabel, shopLabel, itemLabel, graveHintLabel, floorLabel;
	private String doorLabel;
	
	/** Camera offset from the top left corner */
	private int cameraX, cameraY;

	/** Blink counter */
	private int blinkTimer;

	/** Blink state (true: visible, false: hidden) */
	private boolean blinkVisible;

	/** Specifies the current zoom level (0 = small blocks, 1 = medium, 2 = large) */
	private int zoomLevel;
	
	/**
	 * Floor number read in layout; 0 is the town, where panning, centering and zooming out are all
	 * unavailable, and -1 gets the tutorial label.
	 */
	private int floor;
	
	/**
	 * floorLabel is not set here because it depends on the floor, which layout reads each time the
	 * screen opens.
	 */
	public MapScreen(ServiceLocator serviceLocator, SpriteBatch graphics, float scaleX, float scaleY) {
		super(serviceLocator, graphics, scaleX, scaleY, true);

		// Images
		panelSprite = assets.loadTexture("gfx/ui/map/map_panel.png", true);
		blockSprites = new GlyphQuad[3];
		blockSprites[0] = assets.loadTexture("gfx/map/map_screen/small_block.png", true);
		blockSprites[1] = assets.loadTexture("gfx/map/map_screen/medium_block.png", true);
		blockSprites[2] = assets.loadTexture("gfx/map/map_screen/large_block.png", true);

		// Buttons
		returnButton = new Button2("gfx/ui/return_button.png", true, assets);
		returnButton.posX = 179;
		returnButton.posY = 745;
		zoomInButton = new Button2("gfx/ui/add_skill_point_button.png",
				"gfx/ui/add_skill_point_button_disabled.png", true, assets);
		zoomInButton.posX = 116;
		zoomInButton.posY = 526;
		centerButton = new Button2("gfx/ui/map/center_player_button.png", true, assets);
		centerButton.posX = 216;
		centerButton.posY = 526;
		zoomOutButton = new Button2("gfx/ui/remove_skill_point_button.png",
				"gfx/ui/remove_skill_point_button_disabled.png", true, assets);
		zoomOutButton.posX = 316;
		zoomOutButton.posY = 526;

		// Strings
		staircaseLabel = strings.get("Staircase");
		doorLabel = strings.get("Door");
		graveLabel = strings.get("Grave");
		chestLabel = strings.get("Chest");
		trapLabel = strings.get("Trap");
		shopLabel = strings.get("Shop");
		itemLabel = strings.get("Item");
		graveHintLabel = strings.get("Your grave is on this floor");

	}
	
	/**
	 * Recomputes the camera offset from the focus point after the zoom level changed
	 */
	private void applyZoom() {
		// Change scroll and camera offsets to be in accord with new scaling
		cameraX = focusX / 48;
		cameraY = focusY / 48;
		// Tile index times block width gives the focus tile's left edge in screen pixels, and
		// subtracting half the 450-pixel viewport centers it: focusX 480 is tile 10, which with a
		// 12-pixel block is 120, and 120 - 225 = -105, which clampCamera then raises to the map's
		// minimum.
		cameraX *= blockSprites[zoomLevel].width;
		cameraY *= blockSprites[zoomLevel].width;
		cameraX -= 450 / 2;
		cameraY -= 450 / 2;
		clampCamera();
	}
	
	/**
	 * Uses the map's focus point, or the player when the map reports -1 for both, with the same
	 * conversion as applyZoom; updateFocus runs after clamping so the stored focus matches where
	 * the camera really ended up near an edge.
	 */
	private void centerOnPlayer() {
		int focusX = game.getMap().getFocusX();
		int focusY = game.getMap().getFocusY();
		if (focusX == -1 && focusY == -1) {
			final Entity player = game.getPlayer();
			focusX = player.posX;
			focusY = player.posY;
		}
		cameraX = focusX / 48;
		cameraY = focusY / 48;
		cameraX *= blockSprites[zoomLevel].width;
		cameraY *= blockSprites[zoomLevel].width;
		cameraX -= 450 / 2;
		cameraY -= 450 / 2;
		clampCamera();
		updateFocus();
	}
	
	/**
	 * Keeps the camera inside the map bounds
	 */
	private void clampCamera() {
		TileMap map = game.getMap();
		
		// Bounds are map extents converted from world pixels to tiles and then to screen pixels at
		// the current zoom.
		int minX = map.getMinX() / 48 * blockSprites[zoomLevel].width;
		int minY = map.getMinY() / 48 * blockSprites[zoomLevel].width;

		// Clamp X
		if (cameraX < minX) {
			cameraX = minX;
		} else {
			int maxX = map.getWidth() / 48 * blockSprites[zoomLevel].width;
			// If the view's far edge passes the map's end the camera is pulled back; for a map
			// narrower than 450 pixels that would go below the minimum, so the minimum wins.
			if (cameraX + 450 > maxX) {
				cameraX = maxX - 450;
				if (cameraX < minX) cameraX = minX;
			}
		}
		// Clamp Y
		if (cameraY < map.getMinY() / 48 * blockSprites[zoomLevel].width) {
			cameraY = map.getMinY() / 48 * blockSprites[zoomLevel].width;
		} else {
			int maxY = map.getHeight() / 48 * blockSprites[zoomLevel].width;
			// Same rule vertically: the minimum wins when the map is shorter than the view.
			if (cameraY + 450 > maxY) {
				cameraY = maxY - 450;
				if (cameraY < minY) cameraY = minY;			
			}
		}
		
	}

	/**
	 * Inverse of applyZoom: with a 12-pixel block and cameraX 60, the center 285 becomes tile 23
	 * and focusX 1104.
	 */
	private void updateFocus() {
		focusX = cameraX + 450 / 2;
		focusY = cameraY + 450 / 2;
		focusX /= blockSprites[zoomLevel].width;
		focusY /= blockSprites[zoomLevel].width;
		focusX *= 48;
		focusY *= 48;
	}
	
	@Override
	public void update() {
		GameState gameState = game.getGameState();
		Settings settings = game.getSettings();

		// Update hint dialog
		if (settings.getPendingHint() != null) {
			hudState.showDialog(services.getTextTable().lookup(settings.getPendingHint()), 8);
			settings.clearPendingHint();
		}

		final Touch touch = services.getInput().poll();
		if (hudState.open) {
			// While the dialog is open only mode 8 receives the touch; panning and the buttons
			// ignore input.
			if (hudState.mode == 8) {
				handleTap(touch.x, touch.y, gameState.consumePendingNotice());
			}
		} else {
			// Scroll the map
			if (floor != 0) {
				// A drag value of -500 means no drag; copying it into lastTouchX/lastTouchY in the
				// else branch makes the next drag re-anchor instead of jumping.
				if (touch.dragX != -500) {
					if ((touch.dragX >= 15) && (touch.dragX < 15 + 450)
							&& (touch.dragY >= 65) && (touch.dragY < 65 + 450)) {
						viewWidth = touch.dragX;
						viewHeight = touch.dragY;
						// Pan view
						if (lastTouchX == -500) {
							lastTouchX = touch.dragX;
							lastTouchY = touch.dragY;
						}
						// The camera moves opposite to the finger: dragging 10 pixels left raises
						// cameraX by 10. Moves of 4 pixels or less are dropped while the anchor
						// still updates, so very slow drags never accumulate.
						if (Math.abs(lastTouchX - touch.dragX) > 4) {
							cameraX += lastTouchX - viewWidth;
						}
						lastTouchX = viewWidth;
						if (Math.abs(lastTouchY - viewHeight) > 4) {
							cameraY += lastTouchY - viewHeight;
						}
						lastTouchY = viewHeight;
						clampCamera();
					}						
				} else {
					lastTouchX = touch.dragX;
					lastTouchY = touch.dragY;
				}
			}
			
			// Because || short-circuits, a pending notice is consumed only on frames where the
			// return button was not hit.
			if (HitTest.contains(returnButton, touch.x, touch.y) || gameState.consumePendingNotice()) {
				game.getGameState().setScore(1);
			} else if (HitTest.contains(zoomInButton, touch.x, touch.y)) {
				// The center is captured before zoomLevel changes, so applyZoom can put the same
				// tile at the center at the new scale.
				updateFocus();
				// Reaching level 2 disables zoom in, and zoom out is re-enabled because a smaller
				// level now exists.
				if ((++zoomLevel) >= 2) {
					zoomLevel = 2;
					zoomInButton.disabled = true;
				} else {
					cameraX /= 2;
					cameraY /= 2;
				}
				zoomOutButton.disabled = false;
				applyZoom();
			} else if (HitTest.contains(zoomOutButton, touch.x, touch.y)) {
				updateFocus();
				// Mirror of zoom in: level 0 disables zoom out and zoom in is re-enabled.
				if ((--zoomLevel) <= 0) {
					zoomLevel = 0;
					zoomOutButton.disabled = true;
				} else {
					cameraX *= 2;
					cameraY *= 2;
				}
				zoomInButton.disabled = false;
				applyZoom();
			} else if (floor != 0 && HitTest.contains(centerButton, touch.x, touch.y)) {
				centerOnPlayer();
			}
		}

	}

	@Override
	public void draw(GL10 gl) {

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0.0f);

		graphics.enableClientStates();
		// The panel goes first so the map and legend are drawn over it.
		graphics.addQuad(panelSprite, PANEL_X, PANEL_Y);
		
		TileMap map = game.getMap();
		
		// Map
		graphics.setScissor((int)(15 * scaleX), (int)(285 * scaleY), (int)(450 * scaleX), (int)(450 * scaleY));
		
		// Quads up to endScissor are clipped to the viewport box set just above, scaled like the
		// layout.
		Player2 player = game.getPlayer();
		// getWidth/getHeight are in world pixels, so dividing by 48 gives the tile counts.
		int width = map.getWidth() / 48;
		int height = map.getHeight() / 48;
		
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				// Border tiles are drawn in the wall color whether seen or not, so the map's
				// outline is always visible.
				if (i == 0 || i + 1 == width || j == 0 || j + 1 == height) {
					graphics.setTint(165, 131, 0, 1.0f);
					// Screen position is the viewport origin (15, 65) plus tile index times block
					// width minus the camera: tile 10 with a 12-pixel block and cameraX 60 lands
					// at x 75.
					graphics.addQuad(blockSprites[zoomLevel], 15 + i * blockSprites[zoomLevel].width - cameraX, 65 + j * blockSprites[zoomLevel].width - cameraY);
				}
				Tile tile = map.getTile(i, j);
				// Only seen tiles of nonzero type are drawn: types 6 to 20 in grey, every other
				// type in the wall color.
				if (tile.seen) {
					if (tile.type != 0) {
						if ((tile.type >= 6) && (tile.type <= 20)) {
							graphics.setTint(61, 61, 61, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + i * blockSprites[zoomLevel].width - cameraX, 65 + j * blockSprites[zoomLevel].width - cameraY);
						} else {
							graphics.setTint(165, 131, 0, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + i * blockSprites[zoomLevel].width - cameraX, 65 + j * blockSprites[zoomLevel].width - cameraY);
						}
					}
				}
			}
		}
		// Entity markers use the same colors as the legend below
		for (Entity entity : game.getEntities()) {
			// Markers are drawn after the tiles so they cover them, using the legend's colors.
			if (entity.visible) {
				int tileX = entity.posX / 48;
				int tileY = entity.posY / 48;
				switch (entity.type) {
					case 1: {
						// Monsters appear only with subType 999, in the chest color.
						Monster monster = (Monster)entity;
						if (monster.subType == 999) {
							graphics.setTint(100, 0, 100, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + tileX * blockSprites[zoomLevel].width - cameraX, 65 + tileY * blockSprites[zoomLevel].width - cameraY);
						}
						break;
					}
					case 5: {
						graphics.setTint(100, 0, 100, 1.0f);
						graphics.addQuad(blockSprites[zoomLevel], 15 + tileX * blockSprites[zoomLevel].width - cameraX, 65 + tileY * blockSprites[zoomLevel].width - cameraY);
						break;
					}
					case 19: {
						Door door = (Door)entity;
						// Doors of doorType 1 use the wall color; all others use the legend's door
						// color.
						if (door.doorType == 1) {
							graphics.setTint(165, 131, 0, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + tileX * blockSprites[zoomLevel].width - cameraX, 65 + tileY * blockSprites[zoomLevel].width - cameraY);
						} else {
							graphics.setTint(0, 200, 200, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + tileX * blockSprites[zoomLevel].width - cameraX, 65 + tileY * blockSprites[zoomLevel].width - cameraY);
						}
						break;
					}
					case 21:
						if (entity.visible) {
							graphics.setTint(200, 0, 0, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + tileX * blockSprites[zoomLevel].width - cameraX, 65 + tileY * blockSprites[zoomLevel].width - cameraY);
						}
						break;
					case 33:
						// Not shown on the map
						break;
					case 8: {
						// Type 8 uses the staircase color; it and the default case are skipped
						// when flag bit 0x80 is set.
						if ((entity.flags & 0x80L) == 0L) {
							graphics.setTint(0, 200, 0, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + tileX * blockSprites[zoomLevel].width - cameraX, 65 + tileY * blockSprites[zoomLevel].width - cameraY);
						}
						break;
					}
					case 9: {
						Grave grave = (Grave)entity;
						// The player's own grave blinks in phase with the player marker; other
						// graves are always shown.
						if (!grave.playerGrave || blinkVisible) {
							graphics.setTint(200, 0, 200, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + tileX * blockSprites[zoomLevel].width - cameraX, 65 + tileY * blockSprites[zoomLevel].width - cameraY);
						}
						break;
					}
					default: {
						if ((entity.flags & 0x80L) == 0L) {
							graphics.setTint(0, 0, 200, 1.0f);
							graphics.addQuad(blockSprites[zoomLevel], 15 + tileX * blockSprites[zoomLevel].width - cameraX, 65 + tileY * blockSprites[zoomLevel].width - cameraY);
						}
						break;
					}
				}
			}
		}
		
		// The player marker is drawn last so it stays on top of anything on the same tile.
		int playerTileX = player.posX / 48;
		int playerTileY = player.posY / 48;
		if (blinkVisible) {
			graphics.setTint(0, 200, 0, 1.0f);
			graphics.addQuad(blockSprites[zoomLevel], 15 + playerTileX * blockSprites[zoomLevel].width - cameraX, 65 + playerTileY * blockSprites[zoomLevel].width - cameraY);
		}
		// Blinking is counted in draw calls: from 15 the state flips on the 16th call, so each
		// phase lasts 16 frames.
		if ((--blinkTimer) < 0) {
			blinkVisible = !blinkVisible;
			blinkTimer = 15;
		}
		// The scissor ends before the header and legend so they are not clipped.
		graphics.endScissor();
		
		// UI
		drawRect.x = 15 - 1;
		drawRect.y = 0;
		drawRect.width = 450 + 2;
		drawRect.height = 64;
		
		textRenderer.draw(0, floorLabel, 40, drawRect, 1, 1, null);
		
		graphics.setTint(0, 200, 0, 1.0f);
		// Legend swatches always use the largest block, each with a 120-pixel label 30 pixels to
		// its right.
		graphics.addQuad(blockSprites[2], 45, 598);
		drawRect.x = 75;
		drawRect.y = 598;
		drawRect.width = 120;
		drawRect.height = 15;
		textRenderer.draw(0, staircaseLabel, 20, drawRect, 0, 1, null);
		
		graphics.setTint(0, 200, 200, 1.0f);
		graphics.addQuad(blockSprites[2], 195, 598);
		drawRect.x = 225;
		drawRect.y = 598;
		drawRect.width = 120;
		drawRect.height = 15;
		textRenderer.draw(0, doorLabel, 20, drawRect, 0, 1, null);

		graphics.setTint(200, 0, 200, 1.0f);
		graphics.addQuad(blockSprites[2], 345, 598);
		drawRect.x = 375;
		drawRect.y = 598;
		drawRect.width = 120;
		drawRect.height = 15;
		textRenderer.draw(0, graveLabel, 20, drawRect, 0, 1, null);

		graphics.setTint(100, 0, 100, 1.0f);
		graphics.addQuad(blockSprites[2], 45, 638);
		drawRect.x = 75;
		drawRect.y = 638;
		drawRect.width = 120;
		drawRect.height = 15;
		textRenderer.draw(0, chestLabel, 20, drawRect, 0, 1, null);

		graphics.setTint(200, 0, 0, 1.0f);
		graphics.addQuad(blockSprites[2], 195, 638);
		drawRect.x = 225;
		drawRect.y = 638;
		drawRect.width = 120;
		drawRect.height = 15;
		textRenderer.draw(0, trapLabel, 20, drawRect, 0, 1, null);

		graphics.setTint(0, 0, 200, 1.0f);
		graphics.addQuad(blockSprites[2], 345, 638);
		drawRect.x = 375;
		drawRect.y = 638;
		drawRect.width = 120;
		drawRect.height = 15;
		// The last entry reads Shop in the town and Item on other floors.
		textRenderer.draw(0, floor == 0 ? shopLabel : itemLabel, 20, drawRect, 0, 1, null);

		// The grave hint appears only on the floor of the player's grave while it still holds
		// items.
		if (player.graveFloor == floor && !player.graveItems.isEmpty()) {
			drawRect.x = 15;
			drawRect.y = 663;
			drawRect.width = 450;
			drawRect.height = 40;
			textRenderer.draw(0, graveHintLabel, 20, drawRect, 1, 1, null);
		}
		
		drawButton(zoomInButton);
		drawButton(zoomOutButton);
		drawButton(centerButton);
		drawButton(returnButton);
	}

	@Override
	public void layout() {
		// Layout
		blinkTimer = 15;
		zoomLevel = 2;
		
		lastTouchX = -500;
		lastTouchY = -500;
		
		floor = game.getFloor();
		
		zoomInButton.disabled = true;
		// In the town zoom out is disabled as well, so the town stays at the largest zoom.
		zoomOutButton.disabled = floor == 0;
		
		centerOnPlayer();
		// The town replaces the centered position with the map's minimum corner; focusX/focusY are
		// not updated to match.
		if (floor == 0) {
			TileMap map = game.getMap();
			cameraX = map.getMinX() / 48 * blockSprites[zoomLevel].width;
			cameraY = map.getMinY() / 48 * blockSprites[zoomLevel].width;
		}
		
		game.getSettings().addHint("map", false);
		
		// Texts
		switch (floor) {
			case -1:
				floorLabel = strings.get("Tutorial floor");
				break;
			case 0:
				floorLabel = strings.get("The town");
				break;
			default:
				// The # pattern prints the floor without grouping separators, e.g. Floor 12.
				floorLabel = MessageFormat.format(strings.get("Floor {0,number,#}"), floor);			
				break;
		}
		
	}

}
