/*
 * Deals one rolled damage value of the spell's element to every creature in a square around the
 * target tile and, for element 3, also to everything on a straight line from the caster to that
 * tile. Hits are collected in a set, so a creature caught both on the line and in the square is
 * attacked only once. onImpact does all the work and sets done, which isReady reports.
 */
package spells;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

import dungeon.DungeonManager;
import dungeon.TileMap;
import game.entity.Creature;
import game.entity.Entity;
import collision.CollisionUtil;
import game.render.MessageRenderer;
import spell.Spell;
import app.pathing.Localizer;
import app.pathing.MathUtil;

public class ElectricityChain extends Spell
{
    private boolean done;
    
    public ElectricityChain(final Element element, final Localizer context) {
        super(element, context);
    }
    
    @Override
    public void onImpact() {
        final int offset = this.area * 48;
        final DungeonManager dungeonManager = this.game.context.getDungeonManager();
        final Entity player = dungeonManager.getPlayer();
        final Set<Entity> targets = new HashSet<Entity>();
        final MessageRenderer messageRenderer = this.game.context.getMessageRenderer();
        if (this.element == 3) {
            // walk a line from the caster to the target tile and hit everything it crosses
            double segmentX = this.game.posX;
            double segmentY = this.game.posY;
            final double dx = this.tileX - segmentX;
            final double dy = this.tileY - segmentY;
            final double distance = Math.abs(dx) + Math.abs(dy);
            double vx;
            double vy;
            // Steps are the direction divided by its Manhattan length and scaled to 8, so a target
            // 96 to the right gives (8, 0); a zero distance leaves both at 0.
            if (distance == 0.0) {
                vx = (vy = 0.0);
            }
            else {
                vx = dx / distance;
                vy = dy / distance;
            }
            vx *= 8.0;
            vy *= 8.0;
            // Walks until within one step of the target on both axes: from (0, 0) to (96, 0) the
            // probe advances to x = 8, 16, and so on up to 88, testing eleven positions.
            while (!(Math.abs(this.tileX - segmentX) <= Math.abs(vx)) || !(Math.abs(this.tileY - segmentY) <= Math.abs(vy))) {
                segmentX += vx;
                segmentY += vy;
                final int segmentWidth = 2;
                final int segmentHeight = 2;
                // The probe is a 2 by 2 box at the segment position offset by 23, tested against
                // each entity's 48 by 48 box.
                final int segmentLeft = (int)segmentX + 24 - 1;
                final int segmentTop = (int)segmentY + 24 - 1;
                // The player is tested only when the caster's type is not 0.
                if (this.game.type != 0) {
                    final int px = player.posX;
                    final int py = player.posY;
                    if (CollisionUtil.intersects(px, py, 48, 48, segmentLeft, segmentTop, segmentWidth, segmentHeight)) {
                        // The sound plays only for the first hit along the line.
                        if (targets.isEmpty()) {
                            this.game.context.getSoundPlayer().play("sound/zephyrsoundElectricityDamage02.ogg");
                        }
                        // Set.add reports whether the target is new, so each one gets a single
                        // decoration.
                        if (targets.add(player)) {
                            messageRenderer.spawnDecoration("decoration/" + this.propertyFileName, px, py);
                        }
                    }
                }
                for (final Entity entity : dungeonManager.getEntities()) {
                    // The caster is skipped by id so the line never hits its own source.
                    if (this.game.id.equals(entity.id)) {
                        continue;
                    }
                    final int px = entity.posX;
                    final int py = entity.posY;
                    if (!entity.active || entity.type != 1 || !CollisionUtil.intersects(px, py, 48, 48, segmentLeft, segmentTop, segmentWidth, segmentHeight)) {
                        continue;
                    }
                    if (targets.isEmpty()) {
                        this.game.context.getSoundPlayer().play("sound/zephyrsoundElectricityDamage02.ogg");
                    }
                    if (targets.add(entity)) {
                        messageRenderer.spawnDecoration("decoration/" + this.propertyFileName, px, py);
                    }
                }
            }
        }
        final TileMap map = dungeonManager.getMap();
        // One damage roll is shared by every target.
        final int damage = MathUtil.nextIntInRange(this.minValue, this.maxValue);
        for (int y = this.tileY - offset; y <= this.tileY + offset; y += 48) {
            for (int x = this.tileX - offset; x <= this.tileX + offset; x += 48) {
                for (final Entity entity2 : dungeonManager.getEntities()) {
                    if (entity2.active && entity2.type == 1 && entity2.posX == x && entity2.posY == y) {
                        targets.add(entity2);
                    }
                }
                if (player.posX == x && player.posY == y) {
                    targets.add(player);
                }
                // Decorations go on floor cells other than the centre.
                if (map.isFloor(x, y) && (this.tileX != x || this.tileY != y)) {
                    messageRenderer.spawnDecoration("decoration/" + this.propertyFileName, x, y);
                }
            }
        }
        for (final Entity entity3 : targets) {
            // Each collected target is attacked once, with the spell's element passed as the
            // attack's element.
            this.game.attackEntity((Creature)entity3, this.element, damage);
        }
        this.done = true;
    }
    
    @Override
    public boolean isReady() {
        return this.done;
    }
}
