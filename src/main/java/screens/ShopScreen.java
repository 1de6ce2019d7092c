/*
 * Runs a two-mode shop screen. Buy mode lists the shop's stock and sell mode lists the player's
 * inventory, and both share one paged grid of slot buttons. layout() must run first, because it
 * fetches the shop and builds the slots that update() and draw() index. Each frame update() reads
 * the pointer and sends a tap either to the open dialog or to the tabs, paging buttons, buy, sell
 * or return buttons and item slots. Selecting a slot caches the text that draw() later renders.
 * loadStock and loadItems rebuild the grid, clear the selection, close the dialog and fix the page
 * after buying or selling.
 */
package screens;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import app.pathing.MathUtil;
import app.game.GameState;
import app.game.Settings;
import app.shop.Shop;
import app.shop.ShopItem;
import dialog.Button2;
import dialog.Dialog2;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.Player2;
import input.Pointer;
import input.Touch;
import game.item.Armour;
import game.item.Item;
import game.item.ItemFactory;
import game.item.Weapon;
import game.render.SpriteBatch;
import util.HitTest;

/**
 * Textures, dialog, drawRect, position, textBox and numberFormat are not declared here, so they
 * come from InventoryWidget and are set or reused by this class.
 */
public class ShopScreen extends InventoryWidget {
	/**
	 * Holds one button per entry of the current list, stock in buy mode and inventory in sell
	 * mode, so slot i always matches list index i.
	 */
	private Button2[] slots;
	/**
	 * Set only in buy mode, while selectedItem is set only in sell mode; both are nulled on every
	 * page change and every list reload.
	 */
	private ShopItem selectedStock;
	private Item selectedItem;
	/**
	 * Holds the price of one selected inventory item; 0 marks an item that cannot be sold.
	 */
	private int sellPrice;
	private Shop shop;
	private boolean buyMode;
	/**
	 * Exclusive end of the visible page, equal to scrollOffset + 15 clamped to slots.length.
	 */
	private int visibleEnd;
	/**
	 * Last valid screen position of the pointer, used by the quantity dialog's step buttons so
	 * that a held press keeps working.
	 */
	private int pointerX, pointerY;
	/**
	 * The four strings below are cached when a slot is chosen; itemPrice holds the formatted
	 * weight and itemCountText holds the price.
	 */
	private String itemName;
	private String itemPrice;
	private String itemCountText;
	private String itemDescription;
	/**
	 * When true, draw shows the plain border panel even for equipment instead of the stats panel.
	 */
	private boolean detailsToggled;
	private final Button2 buyItemsButton;
	private final Button2 sellItemsButton;
	private final Button2 buyButton;
	private final Button2 sellButton;
	private final Button2 returnButton;
	private final Button2 previousButton;
	private final Button2 nextButton;
	private final Button2 detailsButton;
	/**
	 * Always equal to pageIndex * 15 after any paging or reload.
	 */
	private int scrollOffset;
	private int pageIndex;

	public ShopScreen(ServiceLocator assets, SpriteBatch graphics, float scaleX, float scaleY) {
		super(assets, graphics, scaleX, scaleY, true);
		borderTexture = this.assets.loadTexture("gfx/ui/shop_panel.png", true);
		panelTexture = this.assets.loadTexture("gfx/ui/shop_weapon_panel.png", true);
		armorFrame = this.assets.loadTexture("gfx/ui/armour_stats_icons.png", true);
		ringFrame = this.assets.loadTexture("gfx/ui/weapon_stats_icons.png", true);
		slotTexture = this.assets.loadTexture("gfx/ui/shop_inventory_panel.png", true);
		socketIcon1 = this.assets.loadTexture("gfx/ui/fire.png", true);
		socketIcon2 = this.assets.loadTexture("gfx/ui/ice.png", true);
		socketIcon3 = this.assets.loadTexture("gfx/ui/lightning.png", true);
		buyItemsButton = new Button2("gfx/ui/shop/buy_items_button.png", "gfx/ui/shop/buy_items_button_disabled.png", true, this.assets);
		buyItemsButton.posX = 0;
		buyItemsButton.posY = 0;
		sellItemsButton = new Button2("gfx/ui/shop/sell_items_button.png", "gfx/ui/shop/sell_items_button_disabled.png", true, this.assets);
		sellItemsButton.posX = 240;
		sellItemsButton.posY = 0;
		buyButton = new Button2("gfx/ui/buy_button.png", "gfx/ui/buy_button_disabled.png", true, this.assets);
		buyButton.posX = 7;
		buyButton.posY = 745;
		sellButton = new Button2("gfx/ui/sell_button.png", "gfx/ui/sell_button_disabled.png", true, this.assets);
		sellButton.posX = 7;
		sellButton.posY = 745;
		returnButton = new Button2("gfx/ui/return_button.png", true, this.assets);
		returnButton.posX = 351;
		returnButton.posY = 745;
		previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, this.assets);
		previousButton.posX = 37;
		previousButton.posY = 354;
		nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, this.assets);
		nextButton.posX = 321;
		nextButton.posY = 354;
		// Has no image and is never drawn, so it only serves as a 464x142 hit area over the
		// details panel.
		detailsButton = new Button2(464, 142, true);
		detailsButton.posX = 8;
		detailsButton.posY = 569;
		scrollOffset = 0;
		pageIndex = 0;
	}

	/**
	 * Input runs first and the button disabled states are recomputed at the end, so draw sees this
	 * frame's selection.
	 */
	@Override
	public void update() {
		GameState state = Game.getState();
		Settings settings = Game.getSettings();
		String pendingHint = settings.getPendingHint();
		if (pendingHint != null) {
			// The hint is cleared right after it is shown, so it appears only once.
			dialog.showDialog(game.getStrings().get(settings.getPendingHint()), 8);
			settings.clearPendingHint();
		}
		Pointer pointer = game.getPointer();
		Touch touch = pointer.getTouch();
		// -500 marks a touch without a valid screen position
		if (!pointer.isDown() || pointer.isDown() && touch.screenX != -500) {
			pointerX = touch.screenX;
			pointerY = touch.screenY;
		}
		// While a dialog is open, taps reach only the dialog and none of the screen buttons.
		if (dialog.open) {
			dialog.tickCooldown();
			if (dialog.mode == 8) {
				handleTap(touch.x, touch.y, state.consumePendingNotice());
			} else if (dialog.mode == 4) {
				// Mode 4 is a yes/no confirmation. In buy mode it comes from the level warning, so
				// yes buys one item; in sell mode it comes from the sell prompts.
				if (HitTest.contains(dialog.yesButton, touch.x, touch.y)) {
					if (buyMode) {
						if (shop.buy(selectedStock.item.id, -1)) {
							loadStock(false);
						} else {
							dialog.showText("You do not have enough gold.", 1);
						}
					} else {
						Shop shopRef = shop;
						Item item = selectedItem;
						// Stackable items (flag bit 1) pass the quantity held in lineIndex; other
						// items pass -1.
						shopRef.sell(item, (item.flags & 1L) != 0L ? dialog.lineIndex : -1);
						game.getAudio().playSound("sound/140380__soundmaker__coins-38.ogg");
						loadItems(false);
					}
					dialog.open = false;
				} else if (HitTest.contains(dialog.noButton, touch.x, touch.y)) {
					dialog.open = false;
				}
			} else if (dialog.mode == 1) {
				if (HitTest.contains(dialog.okButton, touch.x, touch.y)) {
					dialog.open = false;
				}
			} else if (dialog.mode == 5) {
				if (HitTest.contains(dialog.removeSkillPointButton, pointerX, pointerY)) {
					dialog.previousPage();
				} else if (HitTest.contains(dialog.addSkillPointButton, pointerX, pointerY)) {
					dialog.nextPage();
				} else if (HitTest.contains(dialog.cancelButton, touch.x, touch.y)) {
					dialog.open = false;
				} else if (HitTest.contains(dialog.okButton, touch.x, touch.y)) {
					if (buyMode) {
						if (!shop.buy(selectedStock.item.id, dialog.lineIndex)) {
							dialog.showText("You do not have enough gold.", 1);
						} else {
							loadStock(false);
							dialog.open = false;
						}
					} else {
						// For 3 items at a sellPrice of 40 the prompt shows 120; lineIndex is
						// assigned again so the mode 4 yes branch sells the chosen quantity.
						int quantity = dialog.lineIndex;
						dialog.showText("Sell these items for {0,number,#}?", 4, quantity * sellPrice);
						dialog.lineIndex = quantity;
					}
				}
			}
		} else {
			// Only the first button hit in this chain acts.
			if (HitTest.contains(buyItemsButton, touch.x, touch.y)) {
				if (!buyMode) {
					loadStock(true);
				}
			} else if (HitTest.contains(sellItemsButton, touch.x, touch.y)) {
				if (buyMode) {
					settings.addHint("sell", false);
					loadItems(true);
				}
			} else if (HitTest.contains(previousButton, touch.x, touch.y)) {
				// Example: from page 2, pageIndex becomes 1, scrollOffset becomes 15 and
				// visibleEnd becomes min(30, slots.length). The selection is cleared because it
				// may leave the page.
				if (--pageIndex < 0) {
					pageIndex = 0;
				}
				visibleEnd = MathUtil.clamp(
					(scrollOffset = pageIndex * 15) + 15,
					0,
					slots.length);
				selectedItem = null;
				selectedStock = null;
			} else if (HitTest.contains(nextButton, touch.x, touch.y)) {
				// Advances only if another page exists. With 20 slots the offset goes from 0 to 15
				// and visibleEnd clamps to 20; from 15 it stays.
				if (scrollOffset + 15 < slots.length) {
					scrollOffset += 15;
					pageIndex++;
				}
				visibleEnd = MathUtil.clamp(scrollOffset + 15, 0, slots.length);
				selectedItem = null;
				selectedStock = null;
			} else if (HitTest.contains(buyButton, touch.x, touch.y)) {
				if (selectedStock != null) {
					Item item = selectedStock.item;
					// Stackable stock with a quantity other than 1 opens the quantity picker;
					// weapons of type 37 are first checked against the player's class.
					if ((item.flags & 1L) != 0L && item.quantity != 1) {
						if (item.type == 37) {
							Player2 player = Game.getPlayer();
							if (!((Weapon) selectedStock.item).availableToTypes.contains(player.playerType)) {
								dialog.showText("Your character class cannot equip this item.", 1);
								return;
							}
						}
						dialog.showText(Dialog2.quantityTitle, 5);
						// Example: 250 gold at price 60 gives 4, and a stock quantity of 10 leaves
						// the maximum at 4.
						dialog.maxLine = Math.min(
							Game.getPlayer().getMoney() / selectedStock.price,
							selectedStock.item.quantity);
						// With only one possible unit, the increment button is disabled.
						if (dialog.maxLine == 1) {
							dialog.addSkillPointButton.disabled = true;
						}
					} else {
						int status;
						boolean ok;
						// status is read in the else branch only, where the short-circuit
						// guarantees it was assigned.
						if (ItemFactory.isEquipment(item)
							|| (status = selectedStock.item.type) == 17
							|| status == 37) {
							Player2 player = Game.getPlayer();
							Entity entity = selectedStock.item;
							int itemType = entity.type;
							// These types are cast to Weapon and all other checked types to
							// Armour, to read which player types may use the item.
							if (itemType == 3 || itemType == 15 || itemType == 17 || itemType == 37) {
								ok = ((Weapon) entity).availableToTypes.contains(player.playerType);
							} else {
								ok = ((Armour) entity).availableToTypes.contains(player.playerType);
							}
							if (!ok) {
								dialog.showText("Your character class cannot equip this item.", 1);
							} else if (selectedStock.item.type != 17
								&& selectedStock.item.level > Game.getPlayer().level) {
								dialog.showText("You must be at least level {0,number,#} to use this item. Purchase anyway?", 4, selectedStock.item.level);
								return;
							}
						} else {
							// Types 31 and 36 can only be bought when a house is owned.
							if (status == 31 && !Game.getState().isHouseOwned()) {
								dialog.showText("You need a house to put this item in.", 1);
								return;
							}
							if (selectedStock.item.type == 36 && !Game.getState().isHouseOwned()) {
								dialog.showText("You need a house to put this item in.", 1);
								return;
							}
							ok = true;
						}
						if (ok) {
							if (shop.buy(selectedStock.item.id, -1)) {
								loadStock(false);
							} else {
								dialog.showText("You do not have enough gold.", 1);
							}
						}
					}
				}
			} else if (HitTest.contains(sellButton, touch.x, touch.y)) {
				// The order of checks matters: equipped items are refused before price, and stacks
				// larger than one get the picker before the single-item prompt.
				if (selectedItem != null) {
					if (Game.getPlayer().isEquipped(selectedItem)) {
						dialog.showText("You must un-equip this item first.", 1);
					} else if (sellPrice == 0) {
						dialog.showText("You cannot sell this item.", 1);
					} else if ((selectedItem.flags & 1L) != 0L && selectedItem.quantity > 1) {
						dialog.showText(Dialog2.quantityTitle, 5);
						dialog.maxLine = selectedItem.quantity;
						if (dialog.maxLine == 1) {
							dialog.addSkillPointButton.disabled = true;
						}
					} else {
						dialog.showText("Sell this item for {0,number,#}?", 4, sellPrice);
						// Sets a quantity of 1 for the mode 4 yes branch.
						dialog.lineIndex = 1;
					}
				}
			} else if (HitTest.contains(returnButton, touch.x, touch.y) || state.consumePendingNotice()) {
				Game.getState().setScore(1);
			} else if (!buyMode) {
				// Only slots on the current page are tested, and the first hit wins.
				for (int i = scrollOffset; i < visibleEnd; i++) {
					if (HitTest.contains(slots[i], touch.x, touch.y)) {
						selectedItem = game.getInventory().getItems().get(i);
						drawRect.x = 8;
						drawRect.y = 584;
						drawRect.width = 464;
						drawRect.height = 142;
						if (selectedItem.identified) {
							itemName = selectedItem.title;
							// Only the first element of the wrapped description is kept.
							itemDescription = TextRenderer.wrapLines(0, selectedItem.description, 20, drawRect)[0];
						} else {
							if (ItemFactory.isEquipment(selectedItem)) {
								itemName = selectedItem.title + " (unidentified)";
							} else {
								itemName = selectedItem.title;
							}
							itemDescription = "";
						}
						position.x = slots[i].posX;
						position.y = slots[i].posY;
						textBox.start(320, TextRenderer.measureWidth(itemName, 20));
						itemPrice = numberFormat.format(selectedItem.weight);
						// Type 14 sells at a fixed 1000, and every other item is priced by the
						// shop.
						if (selectedItem.type == 14) {
							sellPrice = 1000;
						} else {
							sellPrice = shop.priceOf(selectedItem);
						}
						itemCountText = String.valueOf(sellPrice);
						break;
					}
				}
				if (HitTest.contains(detailsButton, touch.x, touch.y)) {
					detailsToggled = !detailsToggled;
				}
			} else if (slots.length > 0) {
				for (int i = scrollOffset; i < visibleEnd; i++) {
					if (HitTest.contains(slots[i], touch.x, touch.y)) {
						drawRect.x = 8;
						drawRect.y = 584;
						drawRect.width = 464;
						drawRect.height = 142;
						selectedStock = shop.getItems().get(i);
						position.x = slots[i].posX;
						position.y = slots[i].posY;
						itemName = selectedStock.item.title;
						textBox.start(320, TextRenderer.measureWidth(itemName, 20));
						itemPrice = numberFormat.format(selectedStock.item.weight);
						itemDescription = TextRenderer.wrapLines(0, selectedStock.item.description, 20, drawRect)[0];
						itemCountText = String.valueOf(selectedStock.price);
						break;
					}
				}
				if (HitTest.contains(detailsButton, touch.x, touch.y)) {
					detailsToggled = !detailsToggled;
				}
			}
		}
		int playerGold = Game.getPlayer().getMoney();
		previousButton.disabled = pageIndex == 0;
		// Disabled once no further page exists, so with 15 slots and offset 0 the next button is
		// off.
		nextButton.disabled = scrollOffset + 15 >= slots.length;
		// Disabled when nothing is selected or the price exceeds the player's gold.
		buyButton.disabled = selectedStock == null || selectedStock.price > playerGold;
		sellButton.disabled = selectedItem == null;
		textBox.tick();
	}

	@Override
	public void draw(GL10 gl) {
		// 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, so both buffers are cleared; the
		// scale then maps layout coordinates to the screen.
		gl.glClear(16640);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0.0f);
		graphics.enableClientStates();
		int money = Game.getPlayer().getMoney();
		graphics.addQuad(slotTexture, 0, 0);
		boolean equipmentSelected;
		if (buyMode) {
			equipmentSelected = selectedStock != null && ItemFactory.isEquipment(selectedStock.item);
		} else {
			equipmentSelected = selectedItem != null && ItemFactory.isEquipment(selectedItem);
		}
		// The stats panel appears only for equipment while details are not toggled.
		boolean showStats = equipmentSelected && !detailsToggled;
		if (showStats) {
			graphics.addQuad(panelTexture, 0, 481);
		} else {
			graphics.addQuad(borderTexture, 0, 481);
		}
		List<Item> inventory = game.getInventory().getItems();
		// Draws just the visible page, taking items from the same list the slots were built from.
		for (int i = scrollOffset; i < visibleEnd; i++) {
			Item item;
			if (buyMode) {
				item = shop.getItems().get(i).item;
			} else {
				item = inventory.get(i);
			}
			drawItemOverlay(slots[i], item, gl);
		}
		if (buyMode) {
			// The active mode's tab is drawn with its disabled image to mark it as current.
			drawImage(buyItemsButton.disabledImage, buyItemsButton.posX, buyItemsButton.posY);
			drawImage(sellItemsButton.image, sellItemsButton.posX, sellItemsButton.posY);
			drawButton(buyButton);
			if (selectedStock != null) {
				graphics.addQuad(selectBoxIcon, position.x, position.y);
				drawRect.x = 60;
				drawRect.y = 422;
				drawRect.width = 156;
				drawRect.height = 46;
				// An unaffordable price is drawn with colour 2.
				int color = selectedStock.price > money ? 2 : 0;
				TextRenderer.drawInRect(color, itemCountText, 25, drawRect, 2, 1, null);
				drawRect.x = 8;
				drawRect.y = 502;
				drawRect.width = 320;
				drawRect.height = 46;
				drawText(0, itemName, 20, 0, 1);
				drawComparison(selectedStock.item, false, itemDescription, itemPrice, showStats, 0, gl);
			}
		} else {
			drawImage(buyItemsButton.image, buyItemsButton.posX, buyItemsButton.posY);
			drawImage(sellItemsButton.disabledImage, sellItemsButton.posX, sellItemsButton.posY);
			drawButton(sellButton);
			if (selectedItem != null) {
				graphics.addQuad(selectBoxIcon, position.x, position.y);
				drawRect.x = 60;
				drawRect.y = 422;
				drawRect.width = 156;
				drawRect.height = 46;
				TextRenderer.drawInRect(0, itemCountText, 25, drawRect, 2, 1, null);
				drawRect.x = 8;
				drawRect.y = 502;
				drawRect.width = 320;
				drawRect.height = 46;
				drawText(0, itemName, 20, 0, 1);
				drawRect.x = 386;
				drawRect.y = 502;
				drawRect.width = 86;
				drawRect.height = 46;
				TextRenderer.drawInRect(0, itemPrice, 20, drawRect, 2, 1, null);
				drawItemStats(selectedItem, itemDescription, showStats, 0, gl);
			}
		}
		drawButton(previousButton);
		drawButton(nextButton);
		drawButton(returnButton);
		// The player's gold is drawn in the right-hand box in both modes.
		drawRect.x = 316;
		drawRect.y = 422;
		drawRect.width = 156;
		drawRect.height = 46;
		TextRenderer.drawInRect(0, String.valueOf(money), 25, drawRect, 2, 1, null);
	}

	@Override
	public void layout() {
		shop = Game.getShop();
		loadStock(true);
		buyMode = true;
	}

	/**
	 * Example for index 17: column 2 gives x = 192 plus half the spare width. Row 3 gives 336, and
	 * subtracting one page of 288 puts it in the first row of page 2.
	 */
	private void loadItems(boolean resetPage) {
		List<Item> inventory = game.getInventory().getItems();
		slots = new Button2[inventory.size()];
		int index = 0;
		// grid of 5 columns with 96px cells, 15 slots per page
		for (Item item : inventory) {
			slots[index] = inventoryButton(item);
			slots[index].posX = (index % 5) * 96
				+ (96 - slots[index].image.width) / 2;
			slots[index].posY = (index / 5) * 96 + 48
				+ (96 - slots[index].image.height) / 2
				- (index / 15) * 288;
			index++;
		}
		selectedStock = null;
		selectedItem = null;
		dialog.open = false;
		// Steps back a page when the list shrinks below the offset. Selling the 16th of 16 items
		// on page 1 leaves 15 slots, and 15 >= 15 returns to page 0.
		if (scrollOffset >= slots.length && --pageIndex < 0) {
			pageIndex = 0;
		}
		// A tab switch passes true and starts from page 0; reloads after a trade keep the page.
		if (resetPage) {
			pageIndex = 0;
		}
		visibleEnd = MathUtil.clamp(
			(scrollOffset = pageIndex * 15) + 15,
			0,
			slots.length);
		buyMode = false;
	}
	/**
	 * Mirrors loadItems over the shop's stock, with the same grid, selection reset and page fix,
	 * and ends in buy mode.
	 */
	private void loadStock(boolean resetPage) {
		List<ShopItem> stock = shop.getItems();
		slots = new Button2[stock.size()];
		int index = 0;
		// grid of 5 columns with 96px cells, 15 slots per page
		for (ShopItem shopItem : stock) {
			slots[index] = inventoryButton(shopItem.item);
			slots[index].posX = (index % 5) * 96
				+ (96 - slots[index].image.width) / 2;
			slots[index].posY = (index / 5) * 96 + 48
				+ (96 - slots[index].image.height) / 2
				- (index / 15) * 288;
			index++;
		}
		selectedStock = null;
		selectedItem = null;
		dialog.open = false;
		if (scrollOffset >= slots.length && --pageIndex < 0) {
			pageIndex = 0;
		}
		if (resetPage) {
			pageIndex = 0;
		}
		visibleEnd = MathUtil.clamp(
			(scrollOffset = pageIndex * 15) + 15,
			0,
			slots.length);
		buyMode = true;
	}
}
