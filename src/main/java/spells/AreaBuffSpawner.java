/*
 * Lays environmental hazards of the spell's element over a square of cells centred on the target
 * tile, all created with one rolled value used as their timer. An existing hazard of the same
 * element on a cell is refreshed instead of duplicated, and each new hazard triggers at once on
 * creatures already standing there. All the work happens in a single onImpact call, after which
 * isReady reports completion.
 */
package spells;

import org.w3c.dom.Element;

import dungeon.DungeonManager;
import dungeon.TileMap;
import game.entity.Entity;
import app.entities.EnvironmentalHazard;
import spell.Spell;
import app.pathing.Localizer;
import app.pathing.MathUtil;

public class AreaBuffSpawner extends Spell
{
    /**
     * Set at the end of onImpact; isReady stays false until then.
     */
    private boolean done;
    
    public AreaBuffSpawner(final Element element, final Localizer context) {
        super(element, context);
    }
    
    @Override
    public void onImpact() {
        // Half-width of the square: with area 1 the offset is 48, so x and y each take tileX-48,
        // tileX and tileX+48, giving a 3 by 3 block; area 0 covers only the target cell.
        final int offset = this.area * 48;
        final DungeonManager dungeonManager = this.game.context.getDungeonManager();
        final Entity player = dungeonManager.getPlayer();
        final TileMap map = dungeonManager.getMap();
        // One roll serves every cell, both as the timer for new hazards and as the refresh value.
        final int value = MathUtil.nextIntInRange(this.minValue, this.maxValue);
        for (int y = this.tileY - offset; y <= this.tileY + offset; y += 48) {
            for (int x = this.tileX - offset; x <= this.tileX + offset; x += 48) {
                boolean spawn = true;
                // an existing hazard of the same kind is only refreshed
                for (final Entity trap : dungeonManager.getEntities()) {
                    if (trap.active && trap.type == 28 && trap.posX == x && trap.posY == y) {
                        final EnvironmentalHazard existing = (EnvironmentalHazard)trap;
                        if (existing.environmentType == this.element) {
                            // A refresh only lengthens the timer, never shortens it.
                            if (value > existing.timer) {
                                existing.timer = value;
                            }
                            spawn = false;
                        }
                    }
                }
                // Cells that are not floor get no hazard, whether or not one already exists there.
                if (!map.isFloor(x, y)) {
                    spawn = false;
                }
                if (!spawn) {
                    continue;
                }
                final EnvironmentalHazard trap2 = new EnvironmentalHazard(this.element, this.game, value);
                trap2.posX = x;
                trap2.posY = y;
                trap2.visible = true;
                // Creatures of type 1 on the cell, and then the player, are hit immediately rather
                // than waiting to step onto the hazard.
                for (final Entity entity : dungeonManager.getEntities()) {
                    if (entity.active && entity.type == 1 && entity.posX == trap2.posX && entity.posY == trap2.posY) {
                        trap2.onInteract(entity);
                    }
                }
                if (player.posX == trap2.posX && player.posY == trap2.posY) {
                    trap2.onInteract(player);
                }
                dungeonManager.addNewEntity(trap2);
            }
        }
        this.done = true;
    }
    
    @Override
    public boolean isReady() {
        return this.done;
    }
}
