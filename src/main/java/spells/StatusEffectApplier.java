/*
 * Applies one kind of status effect, chosen by the element value, to every creature in a square
 * around the target tile. onImpact collects the creatures and draws decorations. isReady then
 * works as a small state machine in baseY: defensive spells first play a decoration and wait for
 * it to end, and other spells go straight to the application step. Offensive effects must pass a
 * level-based chance roll for each creature, while defensive ones always land.
 */
package spells;

import game.effect.AccuracyBoostEffect;
import game.effect.AgilityBoostEffect;
import game.effect.ArmorBoostEffect;
import game.effect.BlindnessEffect;
import game.effect.ConfusionEffect;
import game.effect.GhostEffect;
import game.effect.HasteEffect;
import game.effect.HoldEffect;
import game.effect.InvisibilityEffect;
import game.effect.ParalysisEffect;
import game.effect.PoisonEffect;
import game.effect.PossessionEffect;
import game.effect.RegenerationEffect;
import game.effect.SilenceEffect;
import game.effect.SlowEffect;
import game.effect.StairTeleportEffect;
import game.effect.StatusEffect;
import game.effect.StrengthBoostEffect;

import java.util.ArrayList;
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

public class StatusEffectApplier extends Spell
{
    /**
     * Filled by onImpact; the application step in isReady iterates it, so onImpact must run first.
     */
    private List<Creature> creatures;
    /**
     * Decoration created in phase 0 and polled in phase 1 until it is no longer alive.
     */
    private game.render.Entity sprite;
    
    public StatusEffectApplier(final Element element, final Localizer context) {
        super(element, context);
    }
    
    @Override
    public void onImpact() {
        final int offset = this.area * 48;
        final DungeonManager dungeonManager = this.game.context.getDungeonManager();
        final Entity player = dungeonManager.getPlayer();
        this.creatures = new ArrayList<Creature>();
        final MessageRenderer messageRenderer = this.game.context.getMessageRenderer();
        final TileMap map = dungeonManager.getMap();
        for (int y = this.tileY - offset; y <= this.tileY + offset; y += 48) {
            for (int x = this.tileX - offset; x <= this.tileX + offset; x += 48) {
                for (final Entity entity : dungeonManager.getEntities()) {
                    if (entity.active && entity.type == 1 && entity.posX == x && entity.posY == y) {
                        this.creatures.add((Creature)entity);
                    }
                }
                if (player.posX == x && player.posY == y) {
                    ((List) this.creatures).add(player);
                }
                if (map.isFloor(x, y) && (this.tileX != x || this.tileY != y)) {
                    ((StatusIcon) messageRenderer.spawnDecoration("decoration/drain_spell", x, y)).setAnimation("dying");
                }
            }
        }
        // defensive spells play their decoration first, others apply at once
        this.baseY = (this.defensive ? 0 : 2);
    }
    
    @Override
    public boolean isReady() {
        switch (this.baseY) {
            case 0: {
                // Phases 0 and 1 both return false, so effects are applied no earlier than the
                // third call.
                this.sprite = this.createDecorations();
                this.baseY = 1;
                break;
            }
            case 1: {
                if (!this.sprite.alive) {
                    this.sprite = null;
                    this.baseY = 2;
                    break;
                }
                break;
            }
            default: {
                // An empty list applies nothing but still ends the spell with true.
                for (final Creature entity : this.creatures) {
                    if (entity != null) {
                        // A fresh effect object is built for each creature, so no two creatures
                        // share one.
                        StatusEffect statusEffect = null;
                        switch (this.element) {
                            // Boost effects also receive customValue; the others take only the
                            // value range, or the creature alone.
                            case 1: {
                                statusEffect = new ArmorBoostEffect(entity, this.minValue, this.maxValue, this.customValue);
                                break;
                            }
                            case 2: {
                                statusEffect = new AccuracyBoostEffect(entity, this.minValue, this.maxValue, this.customValue);
                                break;
                            }
                            case 3: {
                                statusEffect = new ConfusionEffect(entity, this.minValue, this.maxValue);
                                break;
                            }
                            case 4: {
                                statusEffect = new AgilityBoostEffect(entity, this.minValue, this.maxValue, this.customValue);
                                break;
                            }
                            case 5: {
                                statusEffect = new HasteEffect(entity, this.minValue, this.maxValue);
                                break;
                            }
                            case 6: {
                                statusEffect = new SilenceEffect(entity);
                                break;
                            }
                            case 7: {
                                statusEffect = new ParalysisEffect(entity);
                                break;
                            }
                            case 8: {
                                statusEffect = new PoisonEffect(entity, this.minValue, this.maxValue);
                                break;
                            }
                            case 9: {
                                statusEffect = new SlowEffect(entity, this.minValue, this.maxValue);
                                break;
                            }
                            case 10: {
                                statusEffect = new StairTeleportEffect(entity);
                                break;
                            }
                            case 12: {
                                statusEffect = new InvisibilityEffect(entity, this.minValue, this.maxValue);
                                break;
                            }
                            case 14: {
                                statusEffect = new BlindnessEffect(entity);
                                break;
                            }
                            case 19: {
                                statusEffect = new RegenerationEffect(entity, this.minValue, this.maxValue);
                                break;
                            }
                            case 24: {
                                statusEffect = new StrengthBoostEffect(entity, this.minValue, this.maxValue, this.customValue);
                                break;
                            }
                            case 25: {
                                statusEffect = new GhostEffect(entity);
                                break;
                            }
                            case 27: {
                                statusEffect = new PossessionEffect(entity);
                                break;
                            }
                            case 30: {
                                statusEffect = new HoldEffect(entity);
                                break;
                            }
                            // An unknown element throws on the first non-null creature, before any
                            // effect has been added.
                            default: {
                                throw new RuntimeException("Status Effect type " + this.element + " does not exist");
                            }
                        }
                        if (!this.defensive) {
                            // Only a target above the caster's level lowers the chance, by two
                            // points per level from a base of 65: a target 10 levels higher gives
                            // 45, and an equal or lower target keeps 65.
                            final int magicDefense = entity.level - this.game.level;
                            int denominator = magicDefense * 2;
                            if (denominator < 0) {
                                denominator = 0;
                            }
                            final int chance = 65 - denominator;
                            // A level gap above 32 makes chance negative; that creature is then
                            // skipped and the loop goes on with the rest of the list.
                            if (chance < 0) {
                                continue;
                            }
                            if (MathUtil.nextIntBelow(100) < chance) {
                                entity.addStatusEffect(statusEffect);
                            }
                            else {
                                // A failed roll leaves the target untouched and shows a miss text
                                // over it.
                                this.game.context.getMessageRenderer().showFloatingText("miss", entity);
                            }
                        }
                        else {
                            // Defensive effects skip the roll.
                            entity.addStatusEffect(statusEffect);
                        }
                    }
                }
                // One pass over the list ends the spell.
                return true;
            }
        }
        return false;
    }
}
