/*
 * Shows the end-of-run summary for the player who just died. layout() turns the player's stats
 * into display strings, deletes the current save slot, clears the save header and, when money is
 * above zero, sends the score from a background thread. draw() paints three images and a fixed
 * column of text from those strings on each frame. update() runs a two-state machine: state 0
 * waits for a touch or a pending notice, then dims the light and sets a 30-update delay. State 1
 * counts that delay down only while no fade runs, then resets the game and sets score 0.
 */
package screens;

import game.assets.ServiceLocator;
import game.entity.Player2;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import app.game.GameState;
import app.save.SaveManager;
import errors.GameException;
import javax.microedition.khronos.opengles.GL10;
import input.Touch;

public class GameOverScreen extends GameScreen {
    // Load screen images.
    private final GlyphQuad titleScreenImage = assets.loadImage("gfx/title_screen/title_screen.png", true);
    private final GlyphQuad gameOverImage = assets.loadImage("gfx/title_screen/game_over.png", true);
    private final GlyphQuad tombstoneImage = assets.loadImage("gfx/title_screen/tombstone.png", true);

    // Score strings.
    private String className;

    /**
     * Counted down once per update, but only while isFading() is false. It is set to 30 when the
     * fade starts.
     */
    private int delay;
    private String scoreText;
    private String killsText;
    private String levelText;
    private String playerName;
    /**
     * 0 while waiting for input and 1 once update() has started the fade; layout() puts it back to
     * 0 so a reused screen waits again.
     */
    private int state;
    private String bossesText;
    private String deathCause;
    private String uniquesText;
    private String deepestFloorText;
    /**
     * The labels are translated once, at construction; the values paired with them are filled in
     * by layout().
     */
    private final String levelLabel = Strings.translate("Level:");
    private final String deepestFloorLabel = Strings.translate("Deepest Floor:");
    private final String killsLabel = Strings.translate("Kills:");
    private final String uniquesLabel = Strings.translate("Uniques defeated:");
    private final String bossesLabel = Strings.translate("Bosses defeated:");
    private final String scoreLabel =  Strings.translate("Score:");

    /**
     * Field initializers load the three images and translate the six labels as part of
     * construction, before any layout() call.
     */
    public GameOverScreen(ServiceLocator services, SpriteBatch batch, float scaleX, float scaleY) {
        super(services, batch, scaleX, scaleY, true);
    }

    @Override
    public void update() {
        Touch touch = this.game.getInput().getTouch();
        GameState gameState = Game.getState();
        gameState.tickLight();
        if (this.state == 0) {
            // -500 marks a missing touch position.
            if (touch.x != -500 && touch.y != -500 || gameState.consumePendingNotice()) {
                gameState.setDimLight();
                // With 30 here, the reset fires on the 30th update in state 1 that finds no fade
                // running, for example 30, 29 … 1, 0.
                this.delay = 30;
                ++this.state;
            }
        } else {
            // In this state notices are consumed and ignored, so they cannot trigger anything
            // else.
            gameState.consumePendingNotice();
            if (!gameState.isFading()) {
                --this.delay;
                // The delay keeps falling below zero, so resetGame() and setScore(0) run again on
                // every later non-fading update while this screen stays active.
                if (this.delay <= 0) {
                    gameState.resetGame();
                    gameState.setScore(0);
                }
            }
        }

    }

    @Override
    public void draw(GL10 gl) {
        gl.glClear(16640);
        gl.glLoadIdentity();
        // Every rectangle below uses fixed layout coordinates that this scale maps to the actual
        // surface.
        gl.glScalef(this.scaleX, this.scaleY, 0.0F);
        this.graphics.enableClientStates();
        this.graphics.addQuad(this.titleScreenImage, 0, 0);
        this.graphics.addQuad(this.gameOverImage, 56, 50);
        this.graphics.addQuad(this.tombstoneImage, 167, 383);
        // drawRect is one shared rectangle, so all four fields are rewritten before each queueText
        // call; a new row must set all of them.
        this.drawRect.x = 18;
        this.drawRect.y = 283;
        this.drawRect.width = 444;
        this.drawRect.height = 48;
        // The name, class and grave inscription lines span 444 units and pass 1 as the first
        // alignment argument. The stat rows below split into a 244-wide label cell at x 18 and a
        // 200-wide value cell at x 262, with alignments 0 and 2.
        this.textRenderer.queueText(0, this.playerName, 30, this.drawRect, 1, 1, null);
        this.drawRect.x = 18;
        this.drawRect.y = 338;
        this.drawRect.width = 444;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.className, 30, this.drawRect, 1, 1, null);
        this.drawRect.x = 18;
        this.drawRect.y = 393;
        this.drawRect.width = 444;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.deathCause, 30, this.drawRect, 1, 1, null);
        this.drawRect.x = 18;
        this.drawRect.y = 444;
        this.drawRect.width = 244;
        this.drawRect.height = 48;
        // Each label and its value share one y; rows sit at 444, 503, 558, 613, 668 and 723.
        this.textRenderer.queueText(0, this.levelLabel, 30, this.drawRect, 0, 1, null);
        this.drawRect.x = 262;
        this.drawRect.y = 444;
        this.drawRect.width = 200;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.levelText, 30, this.drawRect, 2, 1, null);
        this.drawRect.x = 18;
        this.drawRect.y = 503;
        this.drawRect.width = 244;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.deepestFloorLabel, 30, this.drawRect, 0, 1, null);
        this.drawRect.x = 262;
        this.drawRect.y = 503;
        this.drawRect.width = 200;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.deepestFloorText, 30, this.drawRect, 2, 1, null);
        this.drawRect.x = 18;
        this.drawRect.y = 558;
        this.drawRect.width = 244;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.killsLabel, 30, this.drawRect, 0, 1, null);
        this.drawRect.x = 262;
        this.drawRect.y = 558;
        this.drawRect.width = 200;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.killsText, 30, this.drawRect, 2, 1, null);
        this.drawRect.x = 18;
        this.drawRect.y = 613;
        this.drawRect.width = 244;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.uniquesLabel, 30, this.drawRect, 0, 1, null);
        this.drawRect.x = 262;
        this.drawRect.y = 613;
        this.drawRect.width = 200;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.uniquesText, 30, this.drawRect, 2, 1, null);
        this.drawRect.x = 18;
        this.drawRect.y = 668;
        this.drawRect.width = 244;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.bossesLabel, 30, this.drawRect, 0, 1, null);
        this.drawRect.x = 262;
        this.drawRect.y = 668;
        this.drawRect.width = 200;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.bossesText, 30, this.drawRect, 2, 1, null);
        this.drawRect.x = 18;
        this.drawRect.y = 723;
        this.drawRect.width = 244;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.scoreLabel, 30, this.drawRect, 0, 1, null);
        this.drawRect.x = 262;
        this.drawRect.y = 723;
        this.drawRect.width = 200;
        this.drawRect.height = 48;
        this.textRenderer.queueText(0, this.scoreText, 30, this.drawRect, 2, 1, null);
    }

    @Override
    public void layout() {
        this.state = 0;
        GameState gameState = Game.getState();
        Player2 player = Game.getPlayer();
        gameState.setBrightLight();
        this.playerName = gameState.getPlayerName();
        // playerType 0 to 8 picks a translated title. Any other value leaves className as the
        // previous layout() set it, or null on first use.
        switch (player.playerType) {
            case 0:
                this.className = Strings.translate("The Warrior");
                break;
            case 1:
                this.className = Strings.translate("The Adventurer");
                break;
            case 2:
                this.className = Strings.translate("The Magic User");
                break;
            case 3:
                this.className = Strings.translate("The Necromancer");
                break;
            case 4:
                this.className = Strings.translate("The Barbarian");
                break;
            case 5:
                this.className = Strings.translate("The Hunter");
                break;
            case 6:
                this.className = Strings.translate("The Purifier");
                break;
            case 7:
                this.className = Strings.translate("The Scavenger");
                break;
            case 8:
                this.className = Strings.translate("The Custom Character");
        }

        this.levelText = String.valueOf(player.level);
        this.deathCause = player.graveInscription;
        this.killsText = String.valueOf(player.kills);
        this.deepestFloorText = String.valueOf(player.deepestFloor);
        this.uniquesText = String.valueOf(player.uniqueCount);
        this.bossesText = String.valueOf(player.defeatedBosses);
        // The score shown is the player's money formatted with the inherited numberFormat, the
        // same value submitScore() sends.
        this.scoreText = this.numberFormat.format(player.getMoney());
        SaveManager saveManager = this.game.getSaveManager();
        // The current slot is deleted on every game over, before any score submission.
        saveManager.deleteCurrentSlot();
        // Zero or negative money skips the submission entirely.
        if (player.getMoney() > 0) {
            this.submitScore();
        }


        // Writes a save header for the same slot that was just deleted, with an empty name and
        // both flags false.
        Game.getSettings().setSaveHeader("", false, false, saveManager.getSlot());
    }

    /**
     * Reads every value into final locals on the calling thread, then makes the server call on a
     * new thread so the caller does not wait. Only GameException is caught there.
     */
    void submitScore() {
        final Player2 player = Game.getPlayer();
        GameState gameState = Game.getState();
        final String gamerId = Game.getSettings().getGamerId();
        final String playerId = gameState.getPlayerId();
        final String playerName = gameState.getPlayerName();
        final int playerType = player.playerType;
        final int money = player.getMoney();
        final int deepestFloor = player.deepestFloor;
        // Capturing these before the thread starts means a later resetGame() on the game thread
        // cannot change what gets sent.
        final long playTime = Game.getPlayTime();
        (new Thread() {
            @Override
            public void run() {
                try {
                    GameOverScreen.this.game.getServer().submitScore(playerId, playerName, playerType, money, playTime, deepestFloor, gamerId);
                } catch (GameException e) {
                    // Submission failures are ignored.
                }

            }
        }).start();
    }
}
