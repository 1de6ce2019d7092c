/*
 * Shows a top-ten table for each of 18 character kinds, made up of a plain and an arcade kind per
 * class. The constructor fills a local table with placeholder rows, and layout() starts a download
 * thread that writes server results into a separate remote table. While the HUD is open, update()
 * polls the loaded flag and calls mergeHighscores() on the game thread to copy the received
 * entries into the local table that draw() reads. With the HUD closed, the previous and next
 * buttons change the shown kind. The main-menu button or a pending notice dims the light and moves
 * to the leaving state.
 */
package screens;

import java.lang.reflect.Array;

import dialog.Button2;
import app.game.GameState;
import app.game.RankEntry;
import errors.GameException;
import game.assets.ServiceLocator;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import javax.microedition.khronos.opengles.GL10;
import util.HitTest;
import input.Touch;

public class HighscoreScreen extends GameScreen {
    private final GlyphQuad titleScreenImage;
    private final GlyphQuad chestImage;
    private final GlyphQuad permadeathLogoImage;
    private final GlyphQuad scrollImage;
    /**
     * One quad per displayed rank; each of the ten rows loads its own copy of the slot image.
     */
    private final GlyphQuad[] slotImages;
    private final Button2 previousButton;
    private final Button2 nextButton;
    private final Button2 mainMenuButton;
    private int selectedIndex;   // Selected character class index (0 - 17)
    /**
     * 0 while browsing and 1 after a main-menu tap or notice has started the fade.
     */
    private int state;
    /**
     * Written only by the download thread and indexed [playerKind][position]; mergeHighscores()
     * reads it after loaded turns true.
     */
    private final RankEntry[][] remoteHighscores;
    /**
     * Even indexes hold the plain kind and odd indexes the arcade kind, in the same order as the
     * table's first index. These names are drawn without translation.
     */
    private final String[] classNames;
    private final RankEntry[][] localHighscores;
    /**
     * Updates left before the next check of loaded: 60 before the first check and 15 before each
     * retry.
     */
    private int loadTimeout;
    /**
     * Both flags are volatile because the download thread writes them and update() reads them on
     * the game thread. loading stays true after success until mergeHighscores() clears it, and
     * drops to false on error without a merge.
     */
    private volatile boolean loading;
    private volatile boolean loaded;

    public HighscoreScreen(ServiceLocator services, SpriteBatch batch, float scaleX, float scaleY) {
        super(services, batch, scaleX, scaleY, true);
        this.titleScreenImage = assets.loadImage("gfx/title_screen/title_screen.png", true);
        this.chestImage = assets.loadImage("gfx/title_screen/treasure_chest.png", true);
        this.permadeathLogoImage = assets.loadImage("gfx/title_screen/permadeath_logo.png", true);
        this.scrollImage = assets.loadImage("gfx/title_screen/scroll.png", true);
        this.slotImages = new GlyphQuad[10];

        for(int i = 0; i < this.slotImages.length; ++i) {
            this.slotImages[i] = assets.loadImage("gfx/title_screen/highscore_slot.png", true);
        }

        this.previousButton = new Button2("gfx/ui/previous_button.png", "gfx/ui/previous_button_disabled.png", true, this.assets);
        this.previousButton.posX = 7;
        this.previousButton.posY = 745;
        this.nextButton = new Button2("gfx/ui/next_button.png", "gfx/ui/next_button_disabled.png", true, this.assets);
        this.nextButton.posX = 351;
        this.nextButton.posY = 745;
        this.mainMenuButton = new Button2("gfx/ui/main_menu_button_small.png", true, this.assets);
        this.mainMenuButton.posX = 179;
        this.mainMenuButton.posY = 745;
        // Creates an 18 by 10 array whose cells start as null until the loop below fills them.
        this.localHighscores = (RankEntry[][])Array.newInstance(RankEntry.class, 18, 10);
        this.remoteHighscores = (RankEntry[][])Array.newInstance(RankEntry.class, 18, 10);

        // Placeholder entries shown until the server answers.
        for(int kind = 0; kind < 18; ++kind) {
            for(int rank = 0; rank < 10; ++rank) {
                this.localHighscores[kind][rank] = new RankEntry();
                this.localHighscores[kind][rank].playerName = "a brave adventurer";
                this.localHighscores[kind][rank].playerKind = kind;
                // The XP text steps down by ten: rank 0 shows 100 and rank 9 shows 10. position
                // keeps the zero-based rank.
                this.localHighscores[kind][rank].xp = String.valueOf(100 - rank * 10);
                this.localHighscores[kind][rank].position = rank;
            }
        }

        this.classNames = new String[18];
        this.classNames[0] = "Warrior";
        this.classNames[1] = "Warrior (Arcade)";
        this.classNames[2] = "Adventurer";
        this.classNames[3] = "Adventurer (Arcade)";
        this.classNames[4] = "Magic User";
        this.classNames[5] = "Magic User (Arcade)";
        this.classNames[6] = "Neocromancer";
        this.classNames[7] = "Neocromancer (Arcade)";
        this.classNames[8] = "Barbarian";
        this.classNames[9] = "Barbarian (Arcade)";
        this.classNames[10] = "Hunter";
        this.classNames[11] = "Hunter (Arcade)";
        this.classNames[12] = "Purifier";
        this.classNames[13] = "Purifier (Arcade)";
        this.classNames[14] = "Scavenger";
        this.classNames[15] = "Scavenger (Arcade)";
        this.classNames[16] = "Custom";
        this.classNames[17] = "Custom (Arcade)";
    }

    /**
     * Sets the flags and timeout before starting the thread, so update() starts polling on the
     * same frame.
     */
    private void fetchHighscores() {
        this.loading = true;
        this.loaded = false;
        this.loadTimeout = 60;
        (new Thread() {
            @Override
            public void run() {
                try {
                    HighscoreScreen.this.hudState.showText("Retrieving highscores...", 0);
                    RankEntry[] entries;
                    // Each entry is stored at its own [playerKind][position]. A kind outside 0–17
                    // or a position outside 0–9 throws ArrayIndexOutOfBoundsException, which the
                    // GameException handler does not catch.
                    int count = (entries = HighscoreScreen.this.game.getServer().getHighscores()).length;

                    for(int i = 0; i < count; ++i) {
                        RankEntry entry = entries[i];
                        HighscoreScreen.this.remoteHighscores[entry.playerKind][entry.position] = entry;
                    }

                    // loaded is written only after every entry has been stored, and the volatile
                    // write makes those stores visible to the game thread that reads loaded.
                    HighscoreScreen.this.loaded = true;
                } catch (GameException e) {
                    // On failure the error is reported, polling stops, and a mode 1 text opens
                    // that update() closes on its OK button or a pending notice.
                    HighscoreScreen.this.game.getErrorReporter().report(e);
                    HighscoreScreen.this.loading = false;
                    HighscoreScreen.this.hudState.showText("An error occurred while connecting to the server. Try again later.", 1);
                }

            }
        }).start();
    }

    /**
     * Runs on the game thread and places each entry by its own playerKind and position rather than
     * by the loop indexes. Closing the HUD and clearing loading afterwards ends the polling in
     * update().
     */
    private void mergeHighscores() {
        for(int kind = 0; kind < this.localHighscores.length; ++kind) {
            RankEntry[] entries;
            int count = (entries = this.remoteHighscores[kind]).length;

            for(int i = 0; i < count; ++i) {
                RankEntry entry = entries[i];
                // Slots the server sent nothing for stay empty and keep their placeholder.
                if (entry == null) continue;
                this.localHighscores[entry.playerKind][entry.position] = entry;
            }
        }

        this.hudState.open = false;
        this.loading = false;
    }

    @Override
    public void update() {
        GameState gameState = Game.getState();
        gameState.tickLight();
        Touch touch = this.game.getInput().getTouch();
        // While the HUD is open, no touch reaches the screen's own buttons.
        if (this.hudState.open) {
            if (this.hudState.mode == 1 && (HitTest.isTapped(this.hudState.okButton, touch.x, touch.y) || gameState.consumePendingNotice())) {
                this.hudState.open = false;
            }

            // Poll for the background download to finish.
            if (this.loading) {
                --this.loadTimeout;
                // For example, a download that finishes after 70 updates is not loaded at the
                // check after 60 updates, is loaded at the check after 75, and gets merged there.
                if (this.loadTimeout <= 0) {
                    if (this.loaded) {
                        this.mergeHighscores();
                    } else {
                        this.loadTimeout = 15;
                    }
                }
            }
        } else if (this.state == 0) {
            // A main-menu tap short-circuits the test, so consumePendingNotice() is called only
            // when that tap misses.
            if (!HitTest.isTapped(this.mainMenuButton, touch.x, touch.y) && !gameState.consumePendingNotice()) {
                if (HitTest.isTapped(this.previousButton, touch.x, touch.y)) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }
                } else if (HitTest.isTapped(this.nextButton, touch.x, touch.y)) {
                    ++this.selectedIndex;
                    if (this.selectedIndex >= 18) {
                        this.selectedIndex = 8;
                    }
                }
            } else {
                gameState.setDimLight();
                ++this.state;
            }
        } else {
            gameState.consumePendingNotice();
            // Together with the call at the top of update(), the light is ticked twice per update
            // in the leaving state.
            gameState.tickLight();
            if (!gameState.isFading()) {
                // Repeats on every update once the fade has finished.
                Game.getState().setScore(0);
            }
        }

        // Both button states are recomputed on every update after any index change above, so
        // draw() always shows them in step with selectedIndex.
        this.previousButton.disabled = this.selectedIndex == 0;
        this.nextButton.disabled = this.selectedIndex >= 17;
    }

    @Override
    public void draw(GL10 gl) {
        gl.glClear(16640);
        gl.glLoadIdentity();
        gl.glScalef(this.scaleX, this.scaleY, 0.0F);
        this.graphics.enableClientStates();
        this.graphics.addQuad(this.titleScreenImage, 0, 0);
        this.graphics.addQuad(this.chestImage, 177, 407);
        this.graphics.addQuad(this.permadeathLogoImage, 98, 10);
        this.graphics.addQuad(this.scrollImage, 16, 176);
        this.drawRect.x = 27;
        this.drawRect.y = 183;
        this.drawRect.width = 426;
        this.drawRect.height = 36;
        this.textRenderer.queueText(0, this.classNames[this.selectedIndex], 25, this.drawRect, 1, 1, null);
        // Rows start at y 241 and step by 50, so rank 1 sits at 241 and rank 10 at 691. Each slot
        // image is drawn one unit above its row.
        int rowY = 241;

        for(int slot = 0; slot < 10; rowY += 50) {
            this.graphics.addQuad(this.slotImages[slot], 17, rowY - 1);
            this.drawRect.x = 18;
            this.drawRect.y = rowY;
            this.drawRect.width = 48;
            this.drawRect.height = 48;
            this.textRenderer.queueText(0, String.valueOf(slot + 1), 20, this.drawRect, 1, 1, null);
            this.drawRect.x = 69;
            this.drawRect.y = rowY;
            this.drawRect.width = 283;
            this.drawRect.height = 48;
            // Reads the local table, so placeholder rows show until mergeHighscores() has run.
            this.textRenderer.queueText(0, this.localHighscores[this.selectedIndex][slot].playerName, 20, this.drawRect, 0, 1, null);
            this.drawRect.x = 355;
            this.drawRect.y = rowY;
            this.drawRect.width = 107;
            this.drawRect.height = 48;
            this.textRenderer.queueText(0, this.localHighscores[this.selectedIndex][slot].xp, 20, this.drawRect, 2, 1, null);
            ++slot;
        }

        this.drawButton(this.previousButton);
        this.drawButton(this.nextButton);
        this.drawButton(this.mainMenuButton);
    }

    /**
     * Each visit starts again at kind 0 and begins a new download. Entries from earlier visits
     * stay in both tables, because neither table is cleared.
     */
    @Override
    public void layout() {
        this.selectedIndex = 0;
        this.state = 0;
        this.previousButton.disabled = true;
        this.nextButton.disabled = false;
        Game.getState().setBrightLight();
        this.fetchHighscores();
    }
}
