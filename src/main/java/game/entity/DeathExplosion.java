/*
 * A monster whose dropLoot runs a timed death sequence: each time timer falls to zero it performs
 * the step for the current phase and then moves to the next phase. onStatusEffectRemoved starts or
 * restarts the sequence at phase 0.
 */
package game.entity;

import game.assets.ServiceLocator;
import game.effect.StatusEffect;

import dungeon.DungeonManager;

import app.entities.Door2;

import org.w3c.dom.Element;

public class DeathExplosion extends Monster {
    private int phase;

    @Override
    public void dropLoot() {
        // Example: after onStatusEffectRemoved sets timer to 60, the phase 0 step runs on the 60th
        // call.
        timer--;

        if (timer <= 0) {
            // staged death: two blasts, a rising decoration, the final explosion, then the normal update
            switch (phase) {
                case 0: case 1: {
                    context.getDungeonManager().getSession().shake(30);
                    timer = 60;
                    context.getSoundManager().playSound("sound/synthetic_explosion_1.ogg");
                    break;
                }
                case 2: {
                    timer = 210;
                    context.getMessageRenderer().spawnTimedDecoration("decoration/" + propertyFileName, posX, posY, false, timer, facingLeft);
                    context.getSoundManager().playSound("sound/259885__risemaker__rise2.ogg");
                    break;
                }
                case 3: {
                    DungeonManager m = context.getDungeonManager();

                    for (Entity e : m.getEntities()) {
                        // Every other type-1 entity is set to 0 hp and given
                        // onStatusEffectRemoved(null), which starts its own death handling.
                        if (e.type == 1 && e != this) {
                            Monster monster = (Monster) e;
                            monster.hp = 0;
                            monster.onStatusEffectRemoved(null);
                        }
                    }

                    timer = 240;
                    m.getSession().shake(timer);
                    setAnimation("dying");

                    // Except at depth 50, the 0x80 bit is cleared on every type-8 entity.
                    if (m.getDepth() != 50) {
                        for (Entity e : m.getEntities()) {
                            if (e.type == 8) {
                                Door2 door = (Door2) e;
                                door.flags &= ~0x80L;
                            }
                        }
                    }

                    context.getSoundManager().playSound("sound/186965__boomcrafter__explosion1.ogg");
                    break;
                }
                default: {
                    // Phases 4 and later hand over to the normal update each time the timer runs
                    // out. Once that leaves this entity inactive, a descent is requested.
                    super.dropLoot();
                    if (!active) {
                        context.getDungeonManager().setDescentRequested(true);
                    }
                }
            }

            phase++;
        }
    }

    @Override
    public void onStatusEffectRemoved(StatusEffect effect) {
        // Restarts the sequence: stops sounds, clears bit 0x40000 and waits 60 calls before phase
        // 0.
        context.getSoundManager().stop();
        flags &= ~0x40000L;
        timer = 60;
        phase = 0;
    }

    public DeathExplosion(Element xml, ServiceLocator locator) {
        super(xml, locator);
    }
}
