/*
 * Runs the character selection screen. A nine-slot class grid picks an index, and each index has
 * its own Player2 and a copy of its starting item list, both built in layout by rebuildItemList.
 * update reads the last touch and acts on the open HUD dialog or on the screen's own buttons. It
 * moves state from stateOK through stateConfirm to stateStarting, or to stateCancelled, and both
 * of those wait out a countdown before handing off to the session. draw paints the grid, the
 * selected class's text and item buttons, and the selected item's panel from the same fields.
 * layout must run before update or draw, because only layout allocates the per-class arrays they
 * index.
 */
package screens;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import activity.Activity2;
import app.game.GameState;
import app.game.Inventory;
import app.game.Settings;
import app.pathing.MathUtil;
import dialog.Button2;
import dungeon.Point;
import errors.GameException;
import game.assets.ServiceLocator;
import game.entity.Player2;
import game.item.Armour;
import game.item.Item;
import game.item.ItemFactory;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import util.HitTest;
import input.Touch;

public class CharacterSelectScreen extends InventoryWidget {

    /**
     * 000 is an octal literal equal to 0, so this compares equal to a level number of 0; loadLevel
     * also receives it for the non-tutorial start.
     */
    private static final int TOWN_LEVEL = 000;
    /**
     * Level number passed to loadLevel when the player starts with the intro instead of the town.
     */
    private static final int TUTORIAL_LEVEL = -1;

    /**
     * Screen phases kept in state: stateOK takes grid and button taps, stateStarting and
     * stateCancelled count down and then hand off, and stateConfirm marks that the open yes/no
     * dialog is the tutorial question.
     */
    private static final int stateOK = 0;
    private static final int stateStarting = 1;
    private static final int stateCancelled = 2;
    private static final int stateConfirm = 3;

    /**
     * Top-left corner of the highlight box drawn over the chosen class slot, copied from that
     * slot's posX/posY when it is tapped.
     */
    private final Point selectionCursor;

    private final GlyphQuad characterPanelImage;
    private final GlyphQuad equipmentPanelImage;
    private final GlyphQuad weaponPanelImage;
    private final GlyphQuad characterBoxImage;
    private final Button2 classSlot1;
    private final Button2 classSlot2;
    private final Button2 classSlot3;
    private final Button2 classSlot4;
    private final Button2 classSlot5;
    private final Button2 classSlot0;
    private final Button2 selectButton;
    private final Button2 rerollButton;
    private final Button2 itemDescriptionArea;
    private final Button2 menuButton;
    private final String title;
    /**
     * Number of update calls, not counting those made while the game state is fading, left before
     * a start or cancel takes effect; both set it to 30.
     */
    private int countdown;
    /**
     * Index into the nine per-class arrays, or -1 while no class is chosen; -1 disables the select
     * and re-roll buttons and hides the item row.
     */
    private int selectedIndex;
    /**
     * One item list per class index, filled by rebuildItemList; the chosen list becomes the
     * player's inventory on start.
     */
    private List<Item>[] itemLists;
    private Item selectedItem;
    private int state;
    /**
     * Per-class rows of item buttons; rebuildItemList gives each row its own length.
     */
    private Button2[][] itemButtons;
    private String descriptionText;
    private String[] classNames;
    private String[] classDescriptions;
    private String selectedItemName;
    private String selectedItemDescription;
    private Player2[] characters;
    /**
     * Set by the light/dark buttons and passed as the first argument to setAppearance; optionTwo
     * is set by the male/female buttons and passed as the second.
     */
    private boolean optionOne;
    private boolean optionTwo;
    /**
     * True when the new game should begin on the tutorial level with the intro hint; false begins
     * in town.
     */
    private boolean startingIntro;
    /**
     * Set when a hint dialog was opened from the options panel, so the panel (text mode 9) reopens
     * once that dialog closes.
     */
    private boolean pendingPermadeathNotice;
    /**
     * Passed to the game state's arcade setting when the countdown ends; the classic button sets
     * it and the arcade button clears it.
     */
    private boolean arcadeMode;

    private final Button2 classSlot6;

    private final Button2 classSlot7;

    private final Button2 classSlot8;
    /**
     * Flipped by taps on the description area once an item is chosen; when true, equipment uses
     * the general panel instead of the weapon panel.
     */
    private boolean detailsExpanded;

    /**
     * Loads the panel textures and places every button in the 480-wide layout that draw and update
     * share. armorFrame and ringFrame are inherited fields, assigned here to the stat icon sheets.
     */
    public CharacterSelectScreen(ServiceLocator serviceLocator, SpriteBatch spriteBatch, float widthScale, float heightScale) {
        super(serviceLocator, spriteBatch, widthScale, heightScale, true);
        characterPanelImage = assets.loadTexture("gfx/ui/character_select/character_select_panel.png", true); 
        characterBoxImage = assets.loadTexture("gfx/ui/character_select/character_select_box.png", true);
        equipmentPanelImage = assets.loadTexture("gfx/ui/equipment_description_panel.png", true);
        weaponPanelImage = assets.loadTexture("gfx/ui/weapon_panel.png", true);
        armorFrame = assets.loadTexture("gfx/ui/armour_stats_icons.png", true);
        ringFrame = assets.loadTexture("gfx/ui/weapon_stats_icons.png", true);
        // The class slots are 94x94 cells in a 3x3 grid: columns at x 97, 193 and 289, rows at y
        // 109, 205 and 301, 96 apart, so there is a 2-pixel gap.
        classSlot0 = new Button2(94, 94, true);
        classSlot0.posX = 97;
        classSlot0.posY = 109;
        classSlot1 = new Button2(94, 94, true);
        classSlot1.posX = 193;
        classSlot1.posY = 109;
        classSlot2 = new Button2(94, 94, true);
        classSlot2.posX = 289;
        classSlot2.posY = 109;
        classSlot3 = new Button2(94, 94, true);
        classSlot3.posX = 97;
        classSlot3.posY = 205;
        // In the middle row, class 5 sits in the centre column and class 4 in the right column;
        // the index each slot passes to selectClass follows the field name, not the position.
        classSlot5 = new Button2(94, 94, true);
        classSlot5.posX = 193;
        classSlot5.posY = 205;
        classSlot4 = new Button2(94, 94, true);
        classSlot4.posX = 289;
        classSlot4.posY = 205;
        classSlot6 = new Button2(94, 94, true);
        classSlot6.posX = 97;
        classSlot6.posY = 301;
        classSlot7 = new Button2(94, 94, true);
        classSlot7.posX = 193;
        classSlot7.posY = 301;
        classSlot8 = new Button2(94, 94, true);
        classSlot8.posX = 289;
        classSlot8.posY = 301;
        // The select, re-roll and menu buttons share the bottom row at y 745, at x 7, 179 and 351.
        selectButton = new Button2("gfx/ui/select_button.png", "gfx/ui/select_button_disabled.png",
                true, assets);
        selectButton.posX = 7;
        selectButton.posY = 745;
        rerollButton = new Button2("gfx/ui/character_select/re_roll_button.png",
                "gfx/ui/character_select/re_roll_button_disabled.png", true, assets);
        rerollButton.posX = 179;
        rerollButton.posY = 745;
        menuButton = new Button2("gfx/ui/main_menu_button_small.png", true, assets);
        menuButton.posX = 351;
        menuButton.posY = 745;
        // Invisible tap target covering the description panel; update uses it either to request
        // the class hint or to toggle detailsExpanded.
        itemDescriptionArea = new Button2(464, 142, true);
        itemDescriptionArea.posX = 8;
        itemDescriptionArea.posY = 573;
        selectionCursor = new Point();
        title = this.textMetrics.translate("Select your character");
    }

    /**
     * Reports the new game on a background thread, then starts the local countdown without waiting
     * for it. A GameException from the report is only printed, so an offline or failed report
     * never stops the start. The report runs only when a user id is set.
     */
    private void startGame() {
        new Thread() {
            @Override
            public void run() {
                Settings settings = CharacterSelectScreen.this.session.getSettings();
                GameState gameState = CharacterSelectScreen.this.session.getGameState();
                if (settings.getUserId() != null)
                    try {
                        CharacterSelectScreen.this.services.getOnlineService()
                                .reportNewGame(settings.getUserId(), gameState.getSeed(), gameState.getGameNumber(), gameState
                                        .isPermaDeath(), null);
                    } catch (GameException e) {
                        e.printStackTrace();
                    }
            }
        }.start();
        // After 30 non-fading updates the stateStarting branch of update builds the player and
        // loads the first level.
        countdown = 30;
        session.getGameState().setDimLight();
        state = stateStarting;
        // Closing the HUD lets the next update reach the stateStarting branch, which only runs
        // while no dialog is open.
        hudState.open = false;
    }

    /**
     * Records the class and pre-wraps its description into the same 464x142 box at y 584 that draw
     * uses, so drawing needs no re-wrap each frame. Only the first element that wrapText returns
     * is kept.
     */
    private void selectClass(int classIndex) {
        selectedIndex = classIndex;
        drawRect.x = 8;
        drawRect.y = 584;
        drawRect.width = 464;
        drawRect.height = 142;
        descriptionText = this.textRenderer.wrapText(0, classDescriptions[classIndex], 20,
                drawRect)[0];
        // Clearing the item makes draw show the class name and description instead of an item, and
        // makes a later tap on the description area request the class hint.
        selectedItem = null;
    }

    /**
     * On the first run the tutorial is forced without asking, and the first-run flag is cleared so
     * later games ask. Otherwise the yes/no dialog opens with state stateConfirm, and update's
     * mode-4 branch reads the answer into startingIntro.
     */
    private void confirmStart() {
        Settings settings = session.getSettings();
        if (settings.isFirstRun()) {
            startingIntro = true;
            settings.setFirstRun(false);
            startGame();
        } else {
            hudState.showText("Play the tutorial map?", 4);
            state = stateConfirm;
        }
    }

    /**
     * Builds a fresh character of type classIndex and snapshots its starting kit. The re-roll
     * button calls it again to replace both. The kit is copied from the shared inventory's
     * non-junk items right after Player2.createOfType runs, so it holds whatever that inventory
     * contains at that moment.
     */
    private void rebuildItemList(int classIndex) {
        characters[classIndex] = Player2.createOfType(classIndex, services);
        itemLists[classIndex].clear();
        itemLists[classIndex].addAll(services.getInventory().getItemsExcludingJunk(true));
        Item itemFromList;
        int buttonIndex;
        int xPos;
        // The button row has one slot per list item, or one fewer for class 7. Only items that
        // pass the filter below fill it, left to right, so any skipped items leave slots unfilled
        // at the end.
        itemButtons[classIndex] = new Button2[classIndex == 7 ? itemLists[classIndex].size() - 1
                : itemLists[classIndex].size()];
        buttonIndex = 0;
        xPos = 49;
        for (Iterator<Item> itemIterator = itemLists[classIndex].iterator(); itemIterator
                .hasNext(); ) {
            itemFromList = itemIterator.next();
            // && binds tighter than ||, so an item is skipped only when its weight is 0 and its
            // type is 3 or 15; draw applies the same test.
            if (itemFromList.weight != 0 || itemFromList.type != 3
                    && itemFromList.type != 15) {
                itemButtons[classIndex][buttonIndex] = inventoryButton(itemFromList);
                Button2 itemButton = itemButtons[classIndex][buttonIndex];
                // Buttons step 96 pixels from x 49 on row y 409, so three shown items sit at x 49,
                // 145 and 241.
                itemButton.posX = xPos;
                itemButton.posY = 409;
                buttonIndex++;
                xPos += 96;
            }
        }
        selectedItem = null;
        // Any pending hint is dropped. In layout every rebuild runs before the character_selection
        // hint is added, so that hint survives.
        session.getSettings().clearPendingHint();
    }

    /**
     * Runs once per frame. A pending hint always takes over first as a mode-8 dialog. After that
     * the open HUD dialog, chosen by its mode, gets the touch; with no dialog open, the screen
     * state decides. The button enable flags at the end are skipped while starting or cancelling,
     * because those branches return early.
     */
    @Override
    public void update() {
        Touch touch;
        GameState gameState;
        Settings settings;
        String pendingHint;
        gameState = session.getGameState();
        settings = session.getSettings();
        // Hints queued anywhere, including the character_N request further down, surface here on
        // the next update and are cleared so they show once.
        pendingHint = settings.getPendingHint();
        if (pendingHint != null) {
            hudState.showDialog(this.services.getHints().getHintText(settings.getPendingHint()),
                    8);
            settings.clearPendingHint();
        }
        touch = services.getPointer().getLastTouch();
        gameState.update();
        // The if/else chain below dangles: the else after the mode-4 block binds to "mode == 4",
        // so the town-level options branch runs only when the mode is not 1, 8 or 4.
        if (hudState.open) {
            // Mode 1 closes on OK or on a consumed pending notice, and returns the screen to
            // stateOK.
            if (hudState.mode == 1) {
                if (HitTest.isHit(hudState.okButton, touch.x, touch.y)
                        || gameState.consumePendingNotice()) {
                    hudState.open = false;
                    state = stateOK;
                }
            } else if (hudState.mode == 8) {
                handleTap(touch.x, touch.y, gameState.consumePendingNotice());
                // If the hint dialog was opened from the options panel, the panel comes back as
                // text mode 9 once handleTap has closed the hint.
                if (!hudState.open && pendingPermadeathNotice) {
                    hudState.showText("", 9);
                    pendingPermadeathNotice = false;
                }
            } else if (hudState.mode == 4)
                if (state == stateConfirm) {
                    if (HitTest.isHit(hudState.yesButton, touch.x, touch.y)) {
                        startingIntro = true;
                        startGame();
                    } else if (HitTest.isHit(hudState.noButton, touch.x, touch.y)) {
                        startingIntro = false;
                        startGame();
                    }
                } else {
                    // Otherwise this dialog is the permadeath confirmation opened from the OK
                    // button below: yes goes on to confirmStart, and no returns to the options
                    // panel.
                    if (HitTest.isHit(hudState.yesButton, touch.x, touch.y)) {
                        confirmStart();
                    } else if (HitTest.isHit(hudState.noButton, touch.x, touch.y)) {
                        hudState.showText("", 9);
                    }
                }
            else if (gameState.getLevel() == TOWN_LEVEL) {
                // Options panel, reached through the select button. OK asks for permadeath
                // confirmation first when permadeath is on; cancel, or a consumed pending notice,
                // closes the panel and keeps the chosen class.
                if (HitTest.isHit(hudState.okButton, touch.x, touch.y)) {
                    if (gameState.isPermaDeath()) {
                        hudState.showText(
                                "Begin in permadeath mode? The game will end if (when) you die.",
                                4);
                    } else {
                        confirmStart();
                    }
                } else if (HitTest.isHit(hudState.cancelButton, touch.x, touch.y)
                        || gameState.consumePendingNotice()) {
                    hudState.open = false;
                } else if (HitTest.isHit(hudState.headerIcon, touch.x, touch.y)) {
                    // Sets the level to 1 and posts an empty message with what-code 0 to the
                    // activity handler; nothing else on this screen changes.
                    gameState.setLevel(1);
                    Activity2.handler.sendEmptyMessage(0);
                } else if (!gameState.isPermaDeath() && HitTest.isHit(hudState.noButton, touch.x,
                        touch.y)) {
                    // The no button toggles permadeath in both directions: this branch turns it
                    // on, and the next branch, tested only when it is already on, turns it off.
                    gameState.setPermaDeath(true);
                    // addHint returns true when it queues the hint; the panel then yields to the
                    // hint dialog, and pendingPermadeathNotice brings it back afterwards.
                    if (settings.addHint("permadeath", false)) {
                        hudState.open = false;
                        hudState.showDialog(services.getHints()
                                .getHintText(settings.getPendingHint()), 8);
                        settings.clearPendingHint();
                        pendingPermadeathNotice = true;
                    }
                } else if (gameState.isPermaDeath() && HitTest.isHit(hudState.noButton, touch.x,
                        touch.y)) {
                    gameState.setPermaDeath(false);
                } else if (HitTest.isHit(hudState.classicButton, touch.x, touch.y)) {
                    // The hint reuses pendingPermadeathNotice, so the options panel reopens after
                    // this hint as well.
                    arcadeMode = true;
                    if (settings.addHint("arcade_mode", false)) {
                        hudState.open = false;
                        hudState.showDialog(services.getHints()
                                .getHintText(settings.getPendingHint()), 8);
                        settings.clearPendingHint();
                        pendingPermadeathNotice = true;
                    }
                    // Within each pair the disabled flags are always opposite; which one is
                    // disabled follows the current value of the flag, so the two buttons read as a
                    // switch.
                    hudState.arcadeButton.disabled = !arcadeMode;
                    hudState.classicButton.disabled = arcadeMode;
                } else if (HitTest.isHit(hudState.arcadeButton, touch.x, touch.y)) {
                    arcadeMode = false;
                    hudState.arcadeButton.disabled = !arcadeMode;
                    hudState.classicButton.disabled = arcadeMode;
                } else if (HitTest.isHit(hudState.lightSkinButton, touch.x, touch.y)) {
                    // The light/dark pair drives optionOne and the male/female pair drives
                    // optionTwo, using the same opposite-flag pattern as the arcade pair.
                    optionOne = true;
                    hudState.darkSkinButton.disabled = !optionOne;
                    hudState.lightSkinButton.disabled = optionOne;
                } else if (HitTest.isHit(hudState.darkSkinButton, touch.x, touch.y)) {
                    optionOne = false;
                    hudState.darkSkinButton.disabled = !optionOne;
                    hudState.lightSkinButton.disabled = optionOne;
                } else if (HitTest.isHit(hudState.maleButton, touch.x, touch.y)) {
                    optionTwo = true;
                    hudState.femaleButton.disabled = !optionTwo;
                    hudState.maleButton.disabled = optionTwo;
                } else if (HitTest.isHit(hudState.femaleButton, touch.x, touch.y)) {
                    optionTwo = false;
                    hudState.femaleButton.disabled = !optionTwo;
                    hudState.maleButton.disabled = optionTwo;
                }
            }
        } else
        // hudState not open
        {
            String hintName;

            // Start sequence. Updates made while the game state is fading don't count, so the
            // 30-step countdown begins only once the dim-light fade is over.
            if (state == stateStarting) {
                if (!gameState.isFading()) {
                    if (--countdown <= 0) {
                        // The arcade flag goes to the GameState from services, while the fading
                        // check and score calls use the session's GameState.
                        services.getGameState().setArcadeMode(arcadeMode);
                        characters[selectedIndex].setAppearance(optionOne, optionTwo);
                        Player2 player = characters[selectedIndex];
                        player.loaded = true;
                        if (startingIntro) {
                            // Sets flag bit 0x20000000 on the player only when the game begins
                            // with the intro.
                            player.flags |= 0x20000000L;
                        }
                        player.speed = 3;
                        services.getMessageBox().reset();
                        session.newGame();
                        session.setPlayer(characters[selectedIndex]);
                        Inventory inventory = services.getInventory();
                        // The kits were weighed against the player current when each was made; the
                        // chosen one is weighed afresh, from speed 3 and no encumbrance.
                        inventory.clear();
                        inventory.setItems(itemLists[selectedIndex]);
                        // Classes 4 and 7 start without the armour. Every other class gets
                        // identified level-1 clothes, and its mapTile is set to the first type-2
                        // item in the new inventory, which is assumed to hold at least one.
                        if (!(characters[selectedIndex].playerType == 4 ||
                                characters[selectedIndex].playerType == 7)) {
                            Armour startingArmour = ItemFactory.makeArmour(
                                    services.getItemDatabase().findByName("clothes"), 1, false, services);
                            ItemFactory.nameArmour(startingArmour);
                            startingArmour.identified = true;
                            inventory.addItem(startingArmour, true);
                            characters[selectedIndex].mapTile = (Armour) inventory.getItemsByType(
                                    2).get(0);
                        }
                        services.getChest().clear();
                        // The intro path queues the intro hint and loads the tutorial level. The
                        // town path adds the town hint and loads level 0. Both use entry 0 and
                        // then startLevel.
                        if (startingIntro) {
                            hintName = "intro";
                            settings.setPendingHint(hintName);
                            session.loadLevel(TUTORIAL_LEVEL, 0);
                        } else {
                            hintName = "town";
                            settings.addHint(hintName, false);
                            session.loadLevel(TOWN_LEVEL, 0);
                        }
                        session.startLevel();

                        gameState.setScore(1);
                        gameState.setNewGame(false);
                    }
                }
                // Returning here skips the tap handling and the button updates for as long as the
                // start sequence runs.
                return;
            } else {
                if (state == stateCancelled) {

                    // Cancel waits out the same fade and countdown as a start, then sets the score
                    // to 0 instead of building a player.
                    if (!gameState.isFading()) {
                        if (--countdown <= 0) {
                            gameState.setScore(0);
                        }
                    }
                    return;
                } else {
                    // Class slots are tested before any other button. A slot tap also moves the
                    // highlight box to that slot's corner; a tap matches at most one branch of
                    // this chain.
                    if (HitTest.isHit(classSlot0, touch.x, touch.y)) {
                        selectClass(0);
                        selectionCursor.x = classSlot0.posX;
                        selectionCursor.y = classSlot0.posY;
                    } else if (HitTest.isHit(classSlot1, touch.x, touch.y)) {
                        selectClass(1);
                        selectionCursor.x = classSlot1.posX;
                        selectionCursor.y = classSlot1.posY;
                    } else if (HitTest.isHit(classSlot2, touch.x, touch.y)) {
                        selectClass(2);
                        selectionCursor.x = classSlot2.posX;
                        selectionCursor.y = classSlot2.posY;
                    } else if (HitTest.isHit(classSlot3, touch.x, touch.y)) {
                        selectClass(3);
                        selectionCursor.x = classSlot3.posX;
                        selectionCursor.y = classSlot3.posY;
                    } else if (HitTest.isHit(classSlot4, touch.x, touch.y)) {
                        selectClass(4);
                        selectionCursor.x = classSlot4.posX;
                        selectionCursor.y = classSlot4.posY;
                    } else if (HitTest.isHit(classSlot5, touch.x, touch.y)) {
                        selectClass(5);
                        selectionCursor.x = classSlot5.posX;
                        selectionCursor.y = classSlot5.posY;
                    } else if (HitTest.isHit(classSlot6, touch.x, touch.y)) {
                        selectClass(6);
                        selectionCursor.x = classSlot6.posX;
                        selectionCursor.y = classSlot6.posY;
                    } else if (HitTest.isHit(classSlot7, touch.x, touch.y)) {
                        selectClass(7);
                        selectionCursor.x = classSlot7.posX;
                        selectionCursor.y = classSlot7.posY;
                    } else if (HitTest.isHit(classSlot8, touch.x, touch.y)) {
                        selectClass(8);
                        selectionCursor.x = classSlot8.posX;
                        selectionCursor.y = classSlot8.posY;
                    } else if (HitTest.isHit(selectButton, touch.x, touch.y)) {
                        // Opens the options panel as text mode 9 and syncs its toggle buttons with
                        // the current flags, so a panel reopened after a cancel shows the earlier
                        // choices.
                        if (selectedIndex != -1) {
                            hudState.showText("", 9);
                            hudState.darkSkinButton.disabled = !optionOne;
                            hudState.lightSkinButton.disabled = optionOne;
                            hudState.femaleButton.disabled = !optionTwo;
                            hudState.maleButton.disabled = optionTwo;
                        }
                    } else if (HitTest.isHit(rerollButton, touch.x, touch.y)) {
                        // Re-roll discards the class's character and kit and builds new ones,
                        // which also clears the selected item.
                        rebuildItemList(selectedIndex);
                    } else if (HitTest.isHit(menuButton, touch.x, touch.y)
                            || gameState.consumePendingNotice()) {
                        // The menu button, or a consumed pending notice, starts the cancel fade;
                        // the stateCancelled branch finishes it.
                        gameState.setDimLight();
                        state = stateCancelled;
                        countdown = 30;
                    }

                    if (selectedIndex != -1) {
                        // This runs even after a class or button hit in the same update. A hit
                        // picks the list entry with the same index as the button, moves the
                        // selection overlay there, and pre-wraps the item's description into the
                        // 464x142 box at y 573.
                        for (int itemIndex = 0; itemIndex < itemButtons[selectedIndex].length; itemIndex++) { // get the item
                            if (HitTest.isHit(itemButtons[selectedIndex][itemIndex],
                                    touch.x, touch.y)) {
                                selectedItem = itemLists[selectedIndex].get(itemIndex);
                                overlay.x = itemButtons[selectedIndex][itemIndex].posX;
                                overlay.y = itemButtons[selectedIndex][itemIndex].posY;

                                drawRect.x = 8;
                                drawRect.y = 573;
                                drawRect.width = 464;
                                drawRect.height = 142;

                                selectedItemName = selectedItem.title;
                                // clock is reset with the 464-pixel panel width and the item
                                // name's rendered width at size 20.
                                clock.reset(464, textRenderer.getTextWidth(selectedItemName, 20));
                                selectedItemDescription = textRenderer.wrapText(0,
                                        selectedItem.description, 20, drawRect)[0];
                                break;
                            }
                        }
                    }

                    if (HitTest.isHit(itemDescriptionArea, touch.x, touch.y)) {
                        // With a class chosen but no item, the tap queues the character_N hint,
                        // for example character_2 for class 2; the top of the next update shows
                        // it. In any other case the tap toggles detailsExpanded.
                        if (selectedIndex != -1 && selectedItem == null) {
                            hintName = "character_" + selectedIndex;
                            settings.setPendingHint(hintName);
                        } else {
                            detailsExpanded = !detailsExpanded;
                        }
                    }
                }
            }
        }
        // Runs on every update that is not starting or cancelling, including while a dialog is
        // open. Class 8 can be chosen and viewed, but selecting it needs the custom unlock.
        rerollButton.disabled = (selectedIndex == -1);
        selectButton.disabled = (selectedIndex == -1)
                || (selectedIndex == 8 && !settings.isCustomUnlocked());
        clock.update();
    }

    /**
     * Draws back to front in the 480-wide layout, scaled by scaleX/scaleY: panel and title, the
     * info panel background, the class highlight and text, item buttons, then the selected item
     * and the bottom buttons.
     */
    @Override
    public void draw(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0);
        graphics.enableClientStates();
        graphics.addQuad(characterPanelImage, 0, 0);
        drawRect.x = 0;
        drawRect.y = 0;
        drawRect.width = 480;
        drawRect.height = 120;
        textRenderer.drawString(0, title, 40, drawRect, 1, 1, null);

        // The weapon panel is used only for equipment with the details not expanded; any other
        // item, or no item, uses the general panel. drawItemStats receives the same choice.
        boolean isWeapon = selectedItem != null && ItemFactory.isEquipment(selectedItem);
        boolean drawWeaponInfoPanel = isWeapon && !detailsExpanded;

        if (drawWeaponInfoPanel) {
            graphics.addQuad(weaponPanelImage, 0, 576);
        } else {
            graphics.addQuad(equipmentPanelImage, 0, 576);
        }

        // Class text shows only while no item is chosen; the description was already wrapped for
        // this exact rectangle by selectClass.
        if (selectedIndex != -1) {
            graphics.addQuad(characterBoxImage, selectionCursor.x, selectionCursor.y);
            if (selectedItem == null) {
                drawRect.x = 8;
                drawRect.y = 517;
                drawRect.width = 320;
                drawRect.height = 46;
                textRenderer.drawString(0, classNames[selectedIndex], 25, drawRect, 0, 1, null);
                // draw the description
                drawRect.x = 8;
                drawRect.y = 584;
                drawRect.width = 464;
                drawRect.height = 142;
                textRenderer.drawString(0, descriptionText, 20, drawRect, 0, 0, null);
            }

            // Items are filtered with the same weight/type test as rebuildItemList, but the button
            // is looked up by the item's position in the list.
            for (int i = 0; i < itemLists[selectedIndex].size(); i++) {
                Item item = itemLists[selectedIndex].get(i);
                if (!(item.weight == 0 && (item.type == 3 ||
                        item.type == 15))) {
                    Button2 itemButton = itemButtons[selectedIndex][i];
                    graphics.addQuad(itemButton.image, itemButton.posX, itemButton.posY);
                    // Items with flag bit 1 set show their quantity drawn inside the button's own
                    // rectangle.
                    if ((item.flags & 1L) != 0) {
                        drawRect.x = itemButtons[selectedIndex][i].posX;
                        drawRect.y = itemButtons[selectedIndex][i].posY;
                        drawRect.width = itemButtons[selectedIndex][i].width;
                        drawRect.height = itemButtons[selectedIndex][i].height;
                        textRenderer.drawString(0, String.valueOf(itemLists[selectedIndex]
                                .get(i).quantity), 20, drawRect, 2, 2, null);
                    }
                }
            }
        }
        // The selected item's name goes in the 46-pixel strip at y 517, and its stats and
        // pre-wrapped description go below it.
        if (selectedItem != null) {
            graphics.addQuad(selectBoxIcon, overlay.x, overlay.y);

            drawRect.x = 8;
            drawRect.y = 517;
            drawRect.width = 464;
            drawRect.height = 46;

            drawText(0, selectedItemName, 20, 0, 1);
            drawItemStats(selectedItem, selectedItemDescription, drawWeaponInfoPanel, 15, gl);
        }

        drawButton(selectButton);
        drawButton(rerollButton);

        drawButton(menuButton);
    }

    /**
     * Resets the screen for a fresh visit: it allocates the nine per-class arrays that update and
     * draw index, sets the names and translated descriptions, and builds a character and kit for
     * every class.
     */
    @Override
    public void layout() {
        pendingPermadeathNotice = false;
        characters = new Player2[9];
        itemLists = new ArrayList[9];
        itemButtons = new Button2[9][];
        for (int classIndex = 0; classIndex < itemLists.length; classIndex++) {
            itemLists[classIndex] = new ArrayList<Item>();
        }

        classNames = new String[9];
        classNames[0] = "Warrior";
        classNames[1] = "Adventurer";
        classNames[2] = "Magic User";
        classNames[3] = "Neocromancer";
        classNames[4] = "Barbarian";
        classNames[5] = "Hunter";
        classNames[6] = "Purifier";
        classNames[7] = "Scavenger";
        classNames[8] = "Custom";

        classDescriptions = new String[9];
        classDescriptions[0] = this.textMetrics.translate(
                "The warrior can use powerful equipment and cast very basic spells.")
                + "\n\n " + textMetrics.translate("(Tap for more information)");
        classDescriptions[1] = this.textMetrics.translate(
                "The adventurer can use average equipment and cast basic spells.") +
                "\n\n " + textMetrics.translate("(Tap for more information)");
        classDescriptions[2] = this.textMetrics.translate(
                "The magic user can cast powerful spells but can only use weak " +
                        "equipment.") + "\n\n "
                + textMetrics.translate("(Tap for more information)");
        classDescriptions[3] = textMetrics.translate(
                "The necromancer only casts offensive spells, but has power over the undead.") +
                "\n\n "
                + textMetrics.translate("(Tap for more information)");
        classDescriptions[4] = textMetrics.translate(
                "The barbarian wields two melee weapons, but refuses to wear armour.")
                + "\n\n " + textMetrics.translate("(Tap for more information)");
        classDescriptions[5] = textMetrics.translate("The hunter must defeat their mark to " +
                "level up.") + "\n\n "
                + textMetrics.translate("(Tap for more information)");
        classDescriptions[6] = textMetrics.translate("The purifier is on a quest to defeat " +
                "every monster in the dungeon.") + "\n\n "
                + textMetrics.translate("(Tap for more information)");
        classDescriptions[7] = textMetrics.translate(
                "The scavenger consumes the meat of defeated enemies to gain abilities.")
                + "\n\n " + textMetrics.translate("(Tap for more information)");
        classDescriptions[8] = textMetrics.translate("Customize your character. Reach floor " +
                "20 to unlock.") + "\n\n "
                + textMetrics.translate("(Tap for more information)");


        // Each call replaces the shared inventory's contents through Player2.createOfType, so each
        // kit is snapshotted before the next class is built.
        rebuildItemList(0);
        rebuildItemList(1);
        rebuildItemList(2);
        rebuildItemList(3);
        rebuildItemList(4);
        rebuildItemList(5);
        rebuildItemList(6);
        rebuildItemList(7);
        rebuildItemList(8);

        // No class starts selected, so select and re-roll stay disabled until a slot is tapped.
        selectedIndex = -1;

        state = stateOK;
        session.getGameState().setFullLight();
        services.getSoundManager().stopAll();
        // Added after the rebuilds, which each clear the pending hint, so a newly queued selection
        // hint is shown on the next update.
        session.getSettings().addHint("character_selection", false);

        // Java's % keeps the sign, so odd negative values give -1; only even values set each
        // option, which makes both coin flips.
        optionOne = MathUtil.nextRandomInt() % 2 == 0;
        optionTwo = MathUtil.nextRandomInt() % 2 == 0;
    }

}
