/*
 * Shows the character's level and experience progress, and lets the player spend skill points on
 * health, mana, hit, dodge and strength. update applies taps to pending counters, which stay
 * separate from the player until confirmed, and draw shows the player's values plus those pending
 * amounts. layout must run before draw: it fills the level text, progress text and bar ratio, and
 * calls resetPending to copy the player's skill points into unspentPoints. The shared hudState
 * dialog gates input: while it is open, taps only answer the dialog. The Apply confirmation writes
 * the pending amounts into the player and resets the counters.
 */
package screens;

import app.game.ExperienceTable;
import app.game.GameState;
import app.game.Settings;
import app.player.HunterPlayer;
import dialog.Button2;
import dialog.Dialog2;
import game.assets.ServiceLocator;
import game.entity.Creature;
import game.entity.Entity;
import game.entity.Player2;
import game.render.GlyphQuad;
import game.render.SpriteBatch;
import java.text.MessageFormat;
import javax.microedition.khronos.opengles.GL10;
import util.HitTest;
import input.Touch;

/**
 * Character attribute allocation panel.
 * <p>
 * The player can spend skill points to increase health, mana, hit, dodge and strength.
 * Pending allocations are highlighted and committed on Apply.
 */
public class StatusPanel extends GameScreen {

    /**
     * Backdrop for the whole screen, drawn first at the origin so every later quad and label sits
     * on top of it.
     */
    private final GlyphQuad playerPanelImage = assets.loadImage("gfx/ui/status/player_status_panel.png", true);
    private final GlyphQuad xpBarImage = assets.loadImage("gfx/ui/status/xp_bar.png", true);
    private final GlyphQuad skullImage = assets.loadImage("gfx/entity/skull00.png", true);

    /**
     * The add buttons share one image pair and the remove buttons another; a button's disabled
     * flag chooses which image is drawn.
     */
    private final Button2 addHealthButton = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, assets);
    private final Button2 removeHealthButton;
    private final Button2 addManaButton;
    private final Button2 removeManaButton;
    private final Button2 addHitButton;
    private final Button2 removeHitButton;
    private final Button2 addDodgeButton;
    private final Button2 removeDodgeButton;
    private final Button2 addStrengthButton;
    private final Button2 removeStrengthButton;
    private final Button2 applyButton;
    private final Button2 returnButton;

    /**
     * Buttons with no image that serve only as 191 by 48 tap regions over the attribute names, so
     * a tap there changes the tooltip.
     */
    private final Button2 healthArea;
    private final Button2 manaArea;
    private final Button2 hitArea;
    private final Button2 dodgeArea;
    private final Button2 strengthArea;

    private String tooltip;
    /**
     * Points the player can still assign in this session. unspentPoints plus all five pending
     * counters always equals the skill points read in resetPending.
     */
    private int unspentPoints;
    private int pendingHealth;
    private int pendingMana;
    private int pendingHit;
    private int pendingDodge;
    private int pendingStrength;
    private String levelText;
    private String xpText;
    /**
     * Fraction of the bar to reveal, set in layout and used by draw to size the scissor width.
     */
    double xpRatio;

    private final String healthLabel = Strings.get("Health");
    private final String manaLabel = Strings.get("Mana");
    private final String hitLabel = Strings.get("Hit");
    private final String dodgeLabel = Strings.get("Dodge");
    private final String strengthLabel = Strings.get("Strength");
    private final String pointsLabelPrefix = Strings.get("Skill points") + ": ";

    /**
     * Buttons are placed in a 480 by 800 logical layout that draw scales by sx and sy. Each
     * attribute row is 75 units below the one above it.
     */
    public StatusPanel(ServiceLocator svc, SpriteBatch gfx, float sx, float sy) {
        super(svc, gfx, sx, sy, true);

        addHealthButton.posX = 302; addHealthButton.posY = 215;

        removeHealthButton = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, assets);
        removeHealthButton.posX = 231; removeHealthButton.posY = 215;

        addManaButton = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, assets);
        addManaButton.posX = 302; addManaButton.posY = 290;

        removeManaButton = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, assets);
        removeManaButton.posX = 231; removeManaButton.posY = 290;

        addHitButton = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, assets);
        addHitButton.posX = 302; addHitButton.posY = 365;

        removeHitButton = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, assets);
        removeHitButton.posX = 231; removeHitButton.posY = 365;

        addDodgeButton = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, assets);
        addDodgeButton.posX = 302; addDodgeButton.posY = 440;

        removeDodgeButton = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, assets);
        removeDodgeButton.posX = 231; removeDodgeButton.posY = 440;

        addStrengthButton = new Button2("gfx/ui/add_skill_point_button.png", "gfx/ui/add_skill_point_button_disabled.png", true, assets);
        addStrengthButton.posX = 302; addStrengthButton.posY = 515;

        removeStrengthButton = new Button2("gfx/ui/remove_skill_point_button.png", "gfx/ui/remove_skill_point_button_disabled.png", true, assets);
        removeStrengthButton.posX = 231; removeStrengthButton.posY = 515;

        applyButton = new Button2("gfx/ui/status/apply_button.png", "gfx/ui/status/apply_button_disabled.png", true, assets);
        applyButton.posX = 7; applyButton.posY = 745;

        returnButton = new Button2("gfx/ui/return_button.png", true, assets);
        returnButton.posX = 351; returnButton.posY = 745;

        healthArea = new Button2(191, 48, true);
        healthArea.posX = 18; healthArea.posY = 216;
        manaArea = new Button2(191, 48, true);
        manaArea.posX = 18; manaArea.posY = 291;
        hitArea = new Button2(191, 48, true);
        hitArea.posX = 18; hitArea.posY = 366;
        dodgeArea = new Button2(191, 48, true);
        dodgeArea.posX = 18; dodgeArea.posY = 441;
        strengthArea = new Button2(191, 48, true);
        strengthArea.posX = 18; strengthArea.posY = 516;

        // statusTab is the only tab left disabled, so it cannot be tapped while this panel is
        // shown.
        equipmentTab.disabled = false;
        inventoryTab.disabled = false;
        statusTab.disabled = true;
        settingsTab.disabled = false;
    }

    /**
     * Throws away every pending allocation and starts the allocation state again from the player's
     * current skillPoints.
     */
    private void resetPending() {
        Player2 pc = Game.getPlayer();
        unspentPoints = pc.skillPoints;
        pendingHealth = 0;
        pendingMana = 0;
        pendingHit = 0;
        pendingDodge = 0;
        pendingStrength = 0;

        applyButton.disabled = pc.skillPoints == 0;
        addHealthButton.disabled = pc.skillPoints == 0;
        removeHealthButton.disabled = pc.skillPoints == 0;
        addManaButton.disabled = pc.skillPoints == 0;
        removeManaButton.disabled = pc.skillPoints == 0;
        addHitButton.disabled = pc.skillPoints == 0;
        removeHitButton.disabled = pc.skillPoints == 0;
        addDodgeButton.disabled = pc.skillPoints == 0;
        removeDodgeButton.disabled = pc.skillPoints == 0;
        addStrengthButton.disabled = pc.skillPoints == 0;
        removeStrengthButton.disabled = pc.skillPoints == 0;
        // The final assignment wins, so Apply always starts disabled until update sees a nonzero
        // pending counter.
        applyButton.disabled = true;

        // Closing the shared dialog here also dismisses the Apply confirmation after a commit.
        hudState.open = false;
    }

    @Override
    public void update() {
        Touch tap = game.getInput().getTap();
        GameState gamestate = Game.getGameState();
        Settings settings = Game.getSettings();

        // A queued hint is shown once in dialog mode 8 and then cleared, so later frames do not
        // show it again.
        String customHint = settings.getPendingHint();
        if (customHint != null) {
            hudState.showDialog(game.getHintTexts().get(settings.getPendingHint()), 8);
            settings.clearPendingHint();
        }

        Player2 pc = Game.getPlayer();
        final Dialog2 d = hudState;
        // Attribute taps, tooltips and tabs are handled only while no dialog is open. Otherwise
        // the tap goes to whichever dialog mode is active.
        if (!d.open) {
            // Only the first matching control reacts to a tap
            if (HitTest.contains(addHealthButton, tap.x, tap.y) && unspentPoints > 0) {
                // Each add moves a point from unspentPoints into a counter, and each remove moves
                // it back, so the total stays constant. Example: with 3 points, two health adds
                // leave pendingHealth 2 and unspentPoints 1.
                pendingHealth++;
                unspentPoints--;
            } else if (HitTest.contains(removeHealthButton, tap.x, tap.y) && pendingHealth > 0) {
                pendingHealth--;
                unspentPoints++;
            } else if (HitTest.contains(addManaButton, tap.x, tap.y) && unspentPoints > 0) {
                pendingMana++;
                unspentPoints--;
            } else if (HitTest.contains(removeManaButton, tap.x, tap.y) && pendingMana > 0) {
                pendingMana--;
                unspentPoints++;
            } else if (HitTest.contains(addHitButton, tap.x, tap.y) && unspentPoints > 0) {
                pendingHit++;
                unspentPoints--;
            } else if (HitTest.contains(removeHitButton, tap.x, tap.y) && pendingHit > 0) {
                pendingHit--;
                unspentPoints++;
            } else if (HitTest.contains(addDodgeButton, tap.x, tap.y) && unspentPoints > 0) {
                pendingDodge++;
                unspentPoints--;
            } else if (HitTest.contains(removeDodgeButton, tap.x, tap.y) && pendingDodge > 0) {
                pendingDodge--;
                unspentPoints++;
            } else if (HitTest.contains(addStrengthButton, tap.x, tap.y)
                    && unspentPoints > 0 && !game.getRules().isCarryUnlimited()) {
                // Strength taps are ignored whenever the rules report unlimited carry, and draw
                // then shows 999 instead of the strength value.
                pendingStrength++;
                unspentPoints--;
            } else if (HitTest.contains(removeStrengthButton, tap.x, tap.y)
                    && pendingStrength > 0 && !game.getRules().isCarryUnlimited()) {
                pendingStrength--;
                unspentPoints++;
            } else if (!applyButton.disabled && HitTest.contains(applyButton, tap.x, tap.y)) {
                // Apply only opens a mode 4 confirmation; nothing changes on the player until Yes
                // is tapped.
                d.showText("Apply the selected stats to your character?", 4);
            } else if (HitTest.contains(returnButton, tap.x, tap.y) || gamestate.consumePendingNotice()) {
                // This branch also runs without a tap when the game state has a pending notice to
                // consume. It sets score 1 and ends the player's turn if the player has
                // endTurnAfterMenu set.
                Game.getGameState().setScore(1);
                if (pc.endTurnAfterMenu) pc.endTurn(false);
            } else if (HitTest.contains(healthArea, tap.x, tap.y)) {
                // Tooltip strings go through Strings.get, and draw renders the current one at the
                // bottom of the panel.
                tooltip = Strings.get("Your maximum health points");
            } else if (HitTest.contains(manaArea, tap.x, tap.y)) {
                tooltip = Strings.get("Your maximum mana points");
            } else if (HitTest.contains(hitArea, tap.x, tap.y)) {
                tooltip = Strings.get("The chance of your attack hitting");
            } else if (HitTest.contains(dodgeArea, tap.x, tap.y)) {
                tooltip = Strings.get("The chance of evading an attack");
            } else if (HitTest.contains(strengthArea, tap.x, tap.y)) {
                tooltip = Strings.get("How much you can carry");
            } else if (HitTest.contains(equipmentTab, tap.x, tap.y)) {
                // Each tab stores its own code through setScore: 5 for equipment, 2 for inventory,
                // 4 for settings.
                gamestate.setScore(5);
            } else if (HitTest.contains(inventoryTab, tap.x, tap.y)) {
                gamestate.setScore(2);
            } else if (HitTest.contains(settingsTab, tap.x, tap.y)) {
                gamestate.setScore(4);
            }

            // Button states are recomputed after every handled tap. An add button is disabled once
            // no points remain or once the projected value reaches the limit returned by the
            // matching player getter. Health and mana count each point as 2.
            addHealthButton.disabled =
                (unspentPoints == 0 || pc.maxHp + pendingHealth * 2 >= pc.getBaseArmour());
            removeHealthButton.disabled = (pendingHealth == 0);
            addManaButton.disabled =
                (unspentPoints == 0 || pc.maxMp + pendingMana * 2 >= pc.getBaseAccuracy());
            removeManaButton.disabled = (pendingMana == 0);
            addHitButton.disabled =
                (unspentPoints == 0 || pc.hit + pendingHit >= pc.getBaseMagic());
            removeHitButton.disabled = (pendingHit == 0);
            addDodgeButton.disabled =
                (unspentPoints == 0 || pc.dodge + pendingDodge >= pc.getBaseDamage());
            removeDodgeButton.disabled = (pendingDodge == 0);
            addStrengthButton.disabled =
                (unspentPoints == 0
                    || gamestate.isArcadeMode()
                    || pc.strength + pendingStrength >= pc.getBaseSpeed());
            removeStrengthButton.disabled = (pendingStrength == 0 || gamestate.isArcadeMode());
            // Apply stays disabled until at least one counter holds a point.
            applyButton.disabled =
                (pendingHealth == 0
                    && pendingMana == 0
                    && pendingHit == 0
                    && pendingDodge == 0
                    && pendingStrength == 0);
        } else if (d.mode == 8) {
            // Mode 8 is the hint dialog opened above; its taps, along with the consumed notice
            // flag, go to handleTap.
            handleTap(tap.x, tap.y, gamestate.consumePendingNotice());
        } else if (d.mode == 4) {
            if (HitTest.contains(d.yesButton, tap.x, tap.y)) {
                // Commit step: Health and mana gain 2 per point, and hit, dodge and strength gain
                // 1. Example: pendingHealth 2 raises maxHp by 4.
                if (pendingHealth > 0) pc.maxHp += pendingHealth * 2;
                if (pendingMana > 0) pc.maxMp += pendingMana * 2;
                if (pendingHit > 0) pc.hit += pendingHit;
                if (pendingDodge > 0) pc.dodge += pendingDodge;
                if (pendingStrength > 0) {
                    pc.strength += pendingStrength;
                    // Strength changes the carry limit, so the inventory weight is recalculated
                    // straight away.
                    game.getInventory().recalculateWeight();
                }
                // The remaining points become the player's new balance before resetPending reads
                // skillPoints back again.
                pc.skillPoints = unspentPoints;
                resetPending();
            } else if (HitTest.contains(d.noButton, tap.x, tap.y)) {
                // No only closes the dialog; the pending counters stay, so the player can keep
                // adjusting.
                d.open = false;
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Each frame starts from a cleared buffer and identity matrix, then scales the logical 480
        // by 800 layout to the device.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0f);

        graphics.enableClientStates();
        graphics.addQuad(playerPanelImage, 0, 0);

        Player2 pc = Game.getPlayer();
        // Player types 5 and 6 show a skull icon where other players see an "XP" label.
        if (pc.playerType == 5 || pc.playerType == 6) {
            graphics.addQuad(skullImage, 18, 66);
        } else {
            final int xpHeight = 48;
            drawRect.x = 18; drawRect.y = 66; drawRect.width = xpHeight; drawRect.height = xpHeight;
            textRenderer.drawText(0, "XP", 25, drawRect, 0, 1, null);
        }

        final int xpHeight = 48;
        drawRect.x = 89;
        drawRect.y = 66;
        drawRect.width = 373;
        drawRect.height = xpHeight;
        // Scissor coordinates count from the bottom in device pixels, so y is flipped against the
        // 800-unit logical height. Width is the bar width times xpRatio. Example: a ratio of 0.4
        // reveals about 149 of the 373 units.
        graphics.setScissor(
            (int) (drawRect.x * scaleX),
            (int) ((800 - drawRect.y - xpHeight) * scaleY),
            (int) (drawRect.width * xpRatio * scaleX),
            (int) (xpHeight * scaleY));
        graphics.addQuad(xpBarImage, drawRect.x, drawRect.y);
        graphics.endScissor();

        textRenderer.drawText(0, xpText, 25, drawRect, 1, 1, null);

        drawRect.x = 18; drawRect.y = 141; drawRect.width = 200; drawRect.height = xpHeight;
        textRenderer.drawText(0, levelText, 25, drawRect, 0, 1, null);
        drawRect.x = 262; drawRect.y = 141; drawRect.width = 200; drawRect.height = xpHeight;
        // The first drawText argument picks the text style; it switches to 1 when points remain
        // unspent.
        int pt = unspentPoints > 0 ? 1 : 0;
        textRenderer.drawText(pt, pointsLabelPrefix + unspentPoints, 25, drawRect, 0, 1, null);

        drawRect.x = 18; drawRect.y = 216; drawRect.width = 191; drawRect.height = xpHeight;
        textRenderer.drawText(0, healthLabel, 25, drawRect, 0, 1, null);
        drawRect.x = 374; drawRect.y = 216; drawRect.width = 88; drawRect.height = xpHeight;
        // Style 1 marks a value that differs from the player's stored stat, which is how pending
        // allocations are highlighted. Negative values are shown as 0.
        int hpValue = pc.maxHp + pendingHealth * 2;
        int hv = pc.maxHp == hpValue ? 0 : 1;
        textRenderer.drawText(hv, "" + ((hpValue < 0) ? 0 : hpValue), 25, drawRect, 0, 1, null);

        drawRect.x = 18; drawRect.y = 291; drawRect.width = 191; drawRect.height = xpHeight;
        textRenderer.drawText(0, manaLabel, 25, drawRect, 0, 1, null);
        drawRect.x = 374; drawRect.y = 291; drawRect.width = 88; drawRect.height = xpHeight;
        int mpValue = pc.maxMp + pendingMana * 2;
        int mv = pc.maxMp == mpValue ? 0 : 1;
        textRenderer.drawText(mv, "" + ((mpValue < 0) ? 0 : mpValue), 25, drawRect, 0, 1, null);

        drawRect.x = 18; drawRect.y = 366; drawRect.width = 191; drawRect.height = xpHeight;
        textRenderer.drawText(0, hitLabel, 25, drawRect, 0, 1, null);
        drawRect.x = 374; drawRect.y = 366; drawRect.width = 88; drawRect.height = xpHeight;
        int hitValue = pc.hit + pendingHit;
        int hv2 = pc.hit == hitValue ? 0 : 1;
        textRenderer.drawText(hv2, "" + ((hitValue < 0) ? 0 : hitValue), 25, drawRect, 0, 1, null);

        drawRect.x = 18; drawRect.y = 441; drawRect.width = 191; drawRect.height = xpHeight;
        textRenderer.drawText(0, dodgeLabel, 25, drawRect, 0, 1, null);
        drawRect.x = 374; drawRect.y = 441; drawRect.width = 88; drawRect.height = xpHeight;
        int dodValue = pc.dodge + pendingDodge;
        int dv = pc.dodge == dodValue ? 0 : 1;
        textRenderer.drawText(dv, "" + ((dodValue < 0) ? 0 : dodValue), 25, drawRect, 0, 1, null);

        drawRect.x = 18; drawRect.y = 516; drawRect.width = 191; drawRect.height = xpHeight;
        textRenderer.drawText(0, strengthLabel, 25, drawRect, 0, 1, null);
        drawRect.x = 374; drawRect.y = 516; drawRect.width = 88; drawRect.height = xpHeight;
        // With unlimited carry both values are 999, so strength is never highlighted as changed.
        int v2 = game.getRules().isCarryUnlimited() ? 999 : pc.strength;
        int v3 = game.getRules().isCarryUnlimited() ? 999 : pc.strength + pendingStrength;
        int sv = v2 == v3 ? 0 : 1;
        textRenderer.drawText(sv, "" + ((v3 < 0) ? 0 : v3), 25, drawRect, 0, 1, null);

        drawRect.x = 18; drawRect.y = 666; drawRect.width = 444; drawRect.height = 48;
        textRenderer.drawText(0, tooltip, 20, drawRect, 1, 1, null);

        // Buttons are drawn after all the text, so they sit on top of the panel.
        drawButton(addHealthButton);
        drawButton(removeHealthButton);
        drawButton(addManaButton);
        drawButton(removeManaButton);
        drawButton(addHitButton);
        drawButton(removeHitButton);
        drawButton(addDodgeButton);
        drawButton(removeDodgeButton);
        drawButton(addStrengthButton);
        drawButton(removeStrengthButton);
        drawButton(applyButton);
        drawButton(returnButton);

        drawTabs(gl);
    }

    @Override
    public void layout() {
        tooltip = Strings.get("Tap on an attribute name for a description");
        // Opening the panel throws away allocations left over from earlier visits.
        resetPending();
        // Registers the "status" hint with the settings; the shown code does not use the false
        // argument.
        Game.getSettings().addHint("status", false);

        levelText = MessageFormat.format(Strings.get("Level: {0,number,#}"), Game.getPlayer().level);

        int currentXP;
        int neededXP;

        Player2 pc = Game.getPlayer();
        // Each player type measures progress differently. Type 5 counts toward a fixed 50, and
        // type 6 counts remaining creatures. All other types use the experience gained within the
        // current level.
        switch (pc.playerType) {
        case 5:
            currentXP = ((HunterPlayer) pc).getProgress();
            neededXP = 50;
            break;
        case 6:
            // Progress counts the living creatures still in the world
            currentXP = 0;
            // Counts only entities that have type 1, are active and have hp above zero. Each
            // counted entity is cast to Creature.
            for (Entity entity : game.getWorld().getEntities()) {
                if (entity.type == 1 && entity.active && ((Creature) entity).hp > 0) {
                    currentXP++;
                }
            }
            neededXP = 1;
            break;
        default:
            // At the maximum level, current and needed are both set to the total experience, so
            // the bar is shown full.
            if (pc.level == ExperienceTable.getMaxLevel()) {
                currentXP = pc.experience;
                neededXP = pc.experience;
            } else {
                // Example: if level 3 starts at 100 experience and level 4 at 250, a player with
                // 160 experience shows 60/150 and a ratio of 0.4.
                currentXP = pc.experience - ExperienceTable.getExperienceForLevel(pc.level);
                neededXP =
                    ExperienceTable.getExperienceForNextLevel(pc.level)
                        - ExperienceTable.getExperienceForLevel(pc.level);
            }
        }

        // Clamping keeps the text and the scissor width from going negative.
        if (currentXP < 0) currentXP = 0;

        if (pc.playerType == 6) {
            // The two strings are passed through the translator. When no creatures remain,
            // "Purified" is shown and the format argument is null. Otherwise the remaining count
            // fills {0}.
            xpText =
                MessageFormat.format(
                    game.getTranslator().translate((currentXP == 0) ? "Purified" : "{0} to kill"),
                    (currentXP == 0) ? null : currentXP);
            // Type 6 never fills the bar, because the ratio stays 0.
            xpRatio = 0d;
        } else {
            xpText = currentXP + "/" + neededXP;
            // Cast to double so the division is not integer division; a result of 0.4 reveals 40
            // percent of the bar.
            xpRatio = (double) currentXP / (double) neededXP;
        }
    }
}
