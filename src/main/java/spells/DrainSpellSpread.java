/*
 * Drains hit points or mana from every creature in a square around the target tile and gives the
 * total to the caster, with a projectile animation in between. onImpact collects the targets,
 * draws decorations on the surrounding floor cells and arms a 30-call delay. isReady then runs a
 * three-phase sequence kept in baseY, using baseX as its countdown. Phase 0 launches one
 * projectile per target towards the caster, phase 1 waits until every projectile is within one
 * step of the caster, and phase 2 waits for their animations to end before applying the drain and
 * returning true.
 */
package spells;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import dungeon.DungeonManager;
import dungeon.TileMap;
import game.entity.Creature;
import game.entity.Entity;
import game.render.MessageRenderer;
import game.render.StatusIcon;
import spell.Spell;
import app.pathing.Localizer;
import app.pathing.MathUtil;

public class DrainSpellSpread extends Spell
{
    /**
     * Creatures gathered by onImpact, cleared at the start of each onImpact.
     */
    private final List<Creature> targets;
    /**
     * Projectiles spawned in phase 0, one per target; pruned in phase 2 as their animations end.
     */
    private final List<StatusIcon> drainSpells;
    
    public DrainSpellSpread(final Element source, final Localizer context) {
        super(source, context);
        this.targets = new ArrayList<Creature>();
        this.drainSpells = new ArrayList<StatusIcon>();
    }
    
    @Override
    public void onImpact() {
        final int offset = this.area * 48;
        final DungeonManager dungeonManager = this.game.context.getDungeonManager();
        final TileMap map = dungeonManager.getMap();
        final Entity player = dungeonManager.getPlayer();
        this.targets.clear();
        final MessageRenderer messageRenderer = this.game.context.getMessageRenderer();
        for (int y = this.tileY - offset; y <= this.tileY + offset; y += 48) {
            for (int x = this.tileX - offset; x <= this.tileX + offset; x += 48) {
                for (final Entity entity : dungeonManager.getEntities()) {
                    // Only active entities of type 1 whose position equals the cell exactly are
                    // taken; the player is tested separately.
                    if (entity.active && entity.type == 1 && entity.posX == x && entity.posY == y) {
                        this.targets.add((Creature)entity);
                    }
                }
                if (player.posX == x && player.posY == y) {
                    ((List) this.targets).add(player);
                }
                // The centre tile gets no decoration; every other floor cell gets one set straight
                // to its dying animation.
                if (map.isFloor(x, y) && (this.tileX != x || this.tileY != y)) {
                    ((StatusIcon) messageRenderer.spawnDecoration("decoration/drain_spell", x, y)).setAnimation("dying");
                }
            }
        }
        // phase 0 starts after a short delay
        this.baseY = 0;
        this.baseX = 30;
    }
    
    @Override
    public boolean isReady() {
        // With no targets the spell ends at once, before any delay, so nothing is drained or
        // gained.
        if (this.targets.isEmpty()) {
            return true;
        }
        // Once baseX reaches 0 it keeps going negative, so from then on each call runs the current
        // phase without further waiting.
        if (--this.baseX <= 0) {
            final MessageRenderer messageRenderer = this.game.context.getMessageRenderer();
            switch (this.baseY) {
                case 0: {
                    // one projectile per target, flying from the target towards the caster
                    for (final Creature entity : this.targets) {
                        final StatusIcon message = (StatusIcon) messageRenderer.spawnDecoration("decoration/drain_spell", 0, 0);
                        message.x = entity.posX;
                        message.y = entity.posY;
                        message.arrived = false;
                        // Direction is divided by the Manhattan distance and scaled to 14: a
                        // target 96 to the left of the caster gives velocity (14, 0), one 48 away
                        // on both axes gives (7, 7).
                        message.velocityX = this.game.posX - entity.posX;
                        message.velocityY = this.game.posY - entity.posY;
                        final double distance = Math.abs(message.velocityX) + Math.abs(message.velocityY);
                        // A target on the caster's own position would divide by zero, so its
                        // projectile gets zero velocity.
                        if (distance == 0.0) {
                            message.velocityX = 0.0;
                            message.velocityY = 0.0;
                        }
                        else {
                            message.velocityX /= distance;
                            message.velocityY /= distance;
                        }
                        message.velocityX *= 14.0;
                        message.velocityY *= 14.0;
                        message.angle = MathUtil.angleDegrees(message.velocityX, message.velocityY);
                        this.drainSpells.add(message);
                        // True once the loop has launched the last projectile, so phase 1 runs on
                        // the next call.
                        if (this.drainSpells.size() == this.targets.size()) {
                            this.baseY = 1;
                        }
                    }
                    break;
                }
                case 1: {
                    int finished = 0;
                    for (final StatusIcon statusIcon5 : this.drainSpells) {
                        // A projectile counts as arrived when it lies within one velocity step of
                        // the caster on both axes; it is then snapped onto the caster and set to
                        // its dying animation.
                        if (Math.abs(statusIcon5.x - (double)this.game.posX) <= Math.abs(statusIcon5.velocityX)) {
                            if (Math.abs(statusIcon5.y - (double)this.game.posY) <= Math.abs(statusIcon5.velocityY)) {
                                statusIcon5.velocityX = 0.0;
                                statusIcon5.velocityY = 0.0;
                                statusIcon5.x = (double)this.game.posX;
                                statusIcon5.y = (double)this.game.posY;
                                statusIcon5.setAnimation("dying");
                                statusIcon5.arrived = true;
                                ++finished;
                            }
                        }
                    }
                    // finished counts every projectile inside that window on this call, so phase 2
                    // begins only when all are there at the same time.
                    if (finished == this.targets.size()) {
                        this.baseX = 0;
                        this.baseY = 2;
                        break;
                    }
                    break;
                }
                case 2: {
                    final Iterator<StatusIcon> iterator = this.drainSpells.iterator();
                    while (iterator.hasNext()) {
                        // Projectiles whose animation has ended are dropped; the drain waits until
                        // none remain.
                        if (!iterator.next().alive) {
                            iterator.remove();
                        }
                    }
                    if (this.drainSpells.isEmpty()) {
                        // For element 0 this single roll applies to every target; element 1 rolls
                        // again for each target.
                        int value = MathUtil.nextIntInRange(this.minValue, this.maxValue);
                        int total = 0;
                        for (final Creature entity2 : this.targets) {
                            switch (this.element) {
                                case 0: {
                                    // The drain is capped at the target's current hp, so a target
                                    // with 3 hp yields 3 even when the roll was 10, and that
                                    // amount is dealt to it through attackEntity with element 0.
                                    final int drained = Math.min(value, entity2.hp);
                                    total += drained;
                                    this.game.attackEntity(entity2, 0, drained);
                                    break;
                                }
                                case 1: {
                                    value = MathUtil.nextIntInRange(this.minValue, this.maxValue);
                                    // Mana drain is likewise capped at the target's current mp and
                                    // subtracted directly.
                                    if (value > entity2.mp) {
                                        value = entity2.mp;
                                    }
                                    total += value;
                                    final Creature creature = entity2;
                                    creature.mp -= value;
                                    break;
                                }
                            }
                        }
                        switch (this.element) {
                            case 0: {
                                final String text = String.valueOf(total);
                                // Healing is shown and applied only while the caster is alive,
                                // then clamped to maxHp; mana is added regardless and clamped to
                                // maxMp.
                                if (this.game.hp > 0) {
                                    messageRenderer.showHealing(text, this.game);
                                    final Creature game = this.game;
                                    game.hp += total;
                                    if (this.game.hp > this.game.maxHp) {
                                        this.game.hp = this.game.maxHp;
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                messageRenderer.showManaGain(String.valueOf(total), this.game);
                                final Creature game2 = this.game;
                                game2.mp += total;
                                if (this.game.mp > this.game.maxMp) {
                                    this.game.mp = this.game.maxMp;
                                    break;
                                }
                                break;
                            }
                        }
                        // This is the only return that ends the spell once targets were found.
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }
}
