/*
 * Lets the player pick one staff from the inventory, shown in pages of 20 (five columns by four
 * rows), view its details, and restore its charges once. layout builds one button per staff and
 * resets paging and selection. update polls one touch per frame, handles the cancel prompt,
 * paging, recharging and item taps, then refreshes the button states. draw shows the current page,
 * the title and the selected staff's name, price and stats, and leaving before recharging asks for
 * confirmation in a mode-4 dialog.
 */
package screens;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.game.GameState;
import app.pathing.MathUtil;
import dialog.Button2;
import game.assets.ServiceLocator;
import game.item.Staff;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import input.Touch;
import util.HitTest;

public class RechargeScreen extends InventoryWidget {

	/* Backgrounds */
	private GlyphQuad equipmentPanelSprite;
	private GlyphQuad inventoryPanelSprite;
	
	/* Buttons */
	private Button2 returnButton;
	private Button2 detailsButton;
	private Button2 rechargeButton;
	private Button2 previousButton;
	private Button2 nextButton;
	private Button2[] itemButtons;
	
	/* Item selection */
	private List<Staff> items;
	private Staff selectedItem;
	
	/* Descriptions */
	private String itemName;
	private String itemDescription;
	private String priceText;
	private String title;

	/* State */
	private int scrollOffset;
	private int visibleEnd;
	private boolean confirmed;
	
	private int pageIndex;
	
	public RechargeScreen(ServiceLocator serviceLocator, SpriteBatch graphics, float scaleX, float scaleY) {
		super(serviceLocator, graphics, scaleX, scaleY, true);
		
		equipmentPanelSprite = assets.loadTexture("gfx/ui/equipment_description_panel.png", true);
		inventoryPanelSprite = assets.loadTexture("gfx/ui/inventory_panel.png", true);
		rechargeButton = new Button2("gfx/ui/recharge/recharge_button.png", "gfx/ui/recharge/recharge_button_disabled.png", true, assets);
		rechargeButton.posX = 7;
		rechargeButton.posY = 745;
		returnButton = new Button2("gfx/ui/return_button.png", true, assets);
		returnButton.posX = 351;
		returnButton.posY = 745;

		previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, assets);
		previousButton.posX = 37;
		previousButton.posY = 456;
		nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, assets);
		nextButton.posX = 321;
		nextButton.posY = 456;
		
		detailsButton = new Button2(464, 142, true);
		detailsButton.posX = 8;
		detailsButton.posY = 584;
		
		// State
		scrollOffset = 0;
		
		previousButton.disabled = true;
		nextButton.disabled = true;

		// Texts
		title = strings.get("Select staff to recharge");
	}
	
	@Override
	public void update() {
		GameState gameState = game.getGameState();
		final Touch touch = services.getInput().poll();
		if (hudState.open) {
			if (hudState.mode == 4) {
				// Yes confirms leaving and No only closes the prompt; other taps leave it open.
				if (HitTest.contains(hudState.yesButton, touch.x, touch.y)) {
					game.getGameState().setScore(1);
					hudState.open = false;
				} else if (HitTest.contains(hudState.noButton, touch.x, touch.y)) {
					hudState.open = false;
				}
			}
		} else {
			if (HitTest.contains(returnButton, touch.x, touch.y) || gameState.consumePendingNotice()) {
				// Before any recharge, leaving asks first; after one, it goes straight through.
				if (!confirmed) {
					hudState.showText("Cancel? You will lose the mana or scroll used to cast the spell.", 4);
				} else {
					game.getGameState().setScore(1);						
				}
			} else if (HitTest.contains(previousButton, touch.x, touch.y)) {
				--pageIndex;
				if (pageIndex < 0) {
					pageIndex = 0;
				}
				// Offsets are rebuilt from the page and the selection cleared, since the
				// highlighted button belongs to the old page.
				scrollOffset = pageIndex * 20;
				visibleEnd = MathUtil.clamp(scrollOffset + 20, 0, itemButtons.length);
				selectedItem = null;
			} else if (HitTest.contains(nextButton, touch.x, touch.y)) {
				// Advances only if a staff exists past this page: with 45 staves the offsets go 0,
				// 20, 40, and at 40 visibleEnd becomes 45.
				if (scrollOffset + 20 < itemButtons.length) {
					scrollOffset += 20;
					++pageIndex;
				}
				visibleEnd = MathUtil.clamp(scrollOffset + 20, 0, itemButtons.length);
				selectedItem = null;
			} else if (HitTest.contains(rechargeButton, touch.x, touch.y)) {
				// A spell with customValue 1 refills the staff fully, otherwise to half rounded
				// down, so 7 max charges gives 3.
				if (session.getPlayer().getActiveSpell().customValue == 1) {
					selectedItem.quantity = selectedItem.maxCharges;
				} else {
					selectedItem.quantity = selectedItem.maxCharges / 2;										
				}
				confirmed = true;
			}

		}

		// Items
		for (int i = scrollOffset; i < visibleEnd; i++) {
			Staff item = items.get(i);
			if (HitTest.contains(itemButtons[i], touch.x, touch.y)) {
				selectedItem = item;
				overlay.x = itemButtons[i].posX;
				overlay.y = itemButtons[i].posY;

				// drawRect is set to the description panel so the wrap width matches where the
				// text is shown.
				drawRect.x = 8;
				drawRect.y = 584;
				drawRect.width = 464;
				drawRect.height = 142;
				// Identified staves keep only the first wrapped line of their description;
				// unidentified ones show none.
				if (selectedItem.identified) {
					itemName = item.title;
					itemDescription = textRenderer.wrap(0, selectedItem.description, 20, drawRect)[0];
				} else {
					itemName = item.title;
					itemDescription = "";
				}
				clock.setTextWidth(320, textRenderer.measure(itemName, 20));
				priceText = numberFormat.format(selectedItem.weight);
				break;
			}
		}

		previousButton.disabled = pageIndex == 0;
		nextButton.disabled = (scrollOffset + 20 >= itemButtons.length);
		// Recharging needs a selected staff at no more than half its charges, once per visit: with
		// 10 max charges, 5 qualifies and 6 does not.
		rechargeButton.disabled = (selectedItem == null || confirmed || selectedItem.quantity > selectedItem.maxCharges / 2);

		clock.tick();
	}

	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	    gl.glLoadIdentity();
	    gl.glScalef(scaleX, scaleY, 0.0f);
	    
		graphics.enableClientStates();
		
		// Background
		graphics.addQuad(inventoryPanelSprite, 0, 0);
		graphics.addQuad(equipmentPanelSprite, 0, 576);

		// Items
		for (int i = scrollOffset; i < visibleEnd; i++) {
			drawItemOverlay(itemButtons[i], items.get(i), gl);
		}
		
		//Buttons
		drawButton(previousButton);
		drawButton(nextButton);
		drawButton(returnButton);
		
		// Title
		drawRect.x = 0;
		drawRect.y = 0;
		drawRect.width = 480;
		drawRect.height = 48;
		textRenderer.draw(0, title, 30, drawRect, 1, 1, null);
		
		// Equipment panel
		drawRect.x = 8;
		drawRect.y = 584;
		drawRect.width = 464;
		drawRect.height = 142;
		drawButton(rechargeButton);
		
		// Item description
		if (selectedItem != null) {
			// The highlight box sits at the position stored when the staff was tapped.
			graphics.addQuad(selectBoxIcon, overlay.x, overlay.y);
			drawRect.x = 8;
			drawRect.y = 517;
			drawRect.width = 320;
			drawRect.height = 46;
			drawText(0, itemName, 20, 0, 1);
		
			drawRect.x = 386;
			drawRect.y = 517;
			drawRect.width = 86;
			drawRect.height = 46;
			textRenderer.draw(0, priceText, 20, drawRect, 2, 1, null);
			
			drawItemStats(selectedItem, itemDescription, false, 15, gl);			
		}		
	}
	
	@Override
	public void layout() {
		// pageIndex is 0 before the check below, so the screen always reopens on the first page.
		pageIndex = 0;
		items = services.getInventory().getStaves();
		itemButtons = new Button2[items.size()];
		int n = 0;
		for (Staff item : items) {
			itemButtons[n] = createItemButton(item);
			// Each button is centered in a 96-pixel cell under the 48-pixel title, and subtracting
			// 384 per 20 items reuses the same four rows on every page: staff 23 is column 3, row
			// 4, page 1, so its cell starts at y 48.
			itemButtons[n].posX = (n % 5) * 96 + (96 - itemButtons[n].image.width) / 2;
			itemButtons[n].posY = 48 + (n / 5) * 96 + (96 - itemButtons[n].image.height) / 2 - (n / 20) * 384;
			n++;
		}
		selectedItem = null;
		hudState.open = false;
		if (scrollOffset >= itemButtons.length && --pageIndex < 0) {
			pageIndex = 0;
		}	
		scrollOffset = pageIndex * 20;
		visibleEnd = MathUtil.clamp(scrollOffset + 20, 0, itemButtons.length);
		itemDescription = "Select the staff you want to recharge";
		// Clearing confirmed allows one recharge, and the cancel prompt again, on each visit.
		confirmed = false;
	}

}
