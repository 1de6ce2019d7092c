/*
 * Moves a spell projectile from the caster's point toward a target point, checks what it meets on
 * each step, and fires the spell's impact where it stops. The constructor fixes a direction with a
 * set distance per step. update advances the projectile and runs a collision branch chosen by the
 * spell's type and element. On landing it stores the spell's tile and calls onImpact once, guarded
 * by state. tryReflect wraps the base class check: on success it re-aims the projectile, and on
 * failure it records the target id so the path checks skip that target later.
 */
package spell;

import app.entities.Door;
import app.pathing.MathUtil;

import dungeon.DungeonManager;

import game.entity.Creature;
import game.entity.Entity;
import game.entity.Projectile;

import collision.CollisionUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProjectileSpell extends Projectile {
	private final Spell spell;
	private final double startX, startY;
	private final double endX, endY;
	/**
	 * Ids of entities that a reflection check already failed on; the path checks in update skip
	 * these, so each entity is tried once.
	 */
	private final List<String> hitTargetNames;

	/**
	 * Point that the landing check in update compares against; it starts at the end point and
	 * changes when the projectile is reflected or its aim is extended.
	 */
	private double aimX;
	private double aimY;

	public ProjectileSpell(Creature caster, Spell spell, int startX, int startY, int endX, int endY) {
		owner = caster;
		posX = startX;
		posY = startY;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		aimX = endX;
		aimY = endY;
		this.spell = spell;
		velX = endX - this.startX;
		velY = endY - this.startY;

		if (spell.type == 2
				&& spell.element == 3) {
			// Extend the aim far past the target so the projectile keeps travelling.
			aimX = endX * 100.0;
			aimY = endY * 100.0;
		}

		// Dividing by the sum of the absolute components makes |velX| + |velY| equal 14 after
		// scaling. Example: start (0,0) and end (30,10) give a total of 40, so the velocity is
		// (0.75, 0.25), then (10.5, 3.5). A zero-length cast keeps zero velocity, and update then
		// lands it on its first step.
		double totalSpeed = Math.abs(velX) + Math.abs(velY);
		if (totalSpeed == 0) {
			velX = 0;
			velY = 0;
		} else {
			velX /= totalSpeed;
			velY /= totalSpeed;
		}

		velX *= 14;
		velY *= 14;

		angle = MathUtil.angleDegrees(velX, velY);
		alive = true;
		hitTargetNames = new ArrayList<String>();

		loadProperties("projectile/" + spell.propertyFileName, caster.context);
	}

	@Override
	public void update() {
		posX += velX;
		posY += velY;

		boolean landed = false;

		// When the projectile is within one step of the aim on both axes, it snaps onto the aim
		// and lands, so it never overshoots.
		if (Math.abs(posX - aimX) <= Math.abs(velX) && Math.abs(posY - aimY) <= Math.abs(velY)) {
			posX = aimX;
			posY = aimY;
			landed = true;
		} else if (spell.type == 2
				&& spell.element == 3) {

			DungeonManager dungeon = owner.context.getDungeon();

			dungeon.getMap().handleProjectile(this);

			// Adding 24 and then integer-dividing by 48 rounds to the nearest multiple of 48: posX
			// 70 gives 94, then 48.
			int projX = (int) posX;
			int projY = (int) posY;
			projX += 24;
			projY += 24;
			projX = projX / 48 * 48;
			projY = projY / 48 * 48;

			Entity player = dungeon.getPlayer();
			// The player is checked only when the owner's type is not 0, and only on an exact
			// match with the rounded point.
			if (owner.type != 0
					&& player.posX == projX && player.posY == projY && hitTargetNames.contains(player.id) == false) {
				if (tryReflect(player)) {
					return;
				}
			}

			Iterator<Entity> entIter = dungeon.getEntities().iterator();
			while (entIter.hasNext()) {
				Entity entity = entIter.next();
				if (owner.id.equals(entity.id) == false && entity.active == true
						&& entity.posX == projX && entity.posY == projY) {
					// Entities of type 1 get one reflection attempt each and never stop this
					// projectile. Entities of type 19 stop it, and the zero-velocity check below
					// turns that stop into a landing.
					if (entity.type == 1) {
						if (hitTargetNames.contains(entity.id) == false) {
							if (tryReflect(entity)) {
								return;
							}
						}
						continue;
					}
					if (entity.type == 19) {
						// Stop.
						velX = 0;
						velY = 0;
						break;
					}
				}
			}
		} else {
			// Check collisions.
			DungeonManager dungeon = owner.context.getDungeon();

			dungeon.getMap().handleProjectile(this);

			Iterator<Door> chestIter = dungeon.getChests().iterator();
			while (chestIter.hasNext()) {
				Door chest = chestIter.next();
				if (chest.active == false) {
					continue;
				}

				if (CollisionUtil.intersects(chest, this)) {
					posX = chest.posX;
					posY = chest.posY;
					landed = true;
					break;
				}
			}
		}

		// Zero velocity counts as landing, whether it comes from a zero-length cast or from the
		// entity check above.
		if (landed == false && velX == 0 && velY == 0) {
			landed = true;
		}

		// State 0 means the impact has not happened yet; setting it to 1 below keeps onImpact and
		// the hit sound from firing again on later updates. A creature at the landing point may
		// reflect the projectile first, which skips the impact.
		if (landed == true && state == 0) {
			Entity entity = owner.context.getDungeon().getCreatureAt(
					(int) posX, (int) posY);
			if (entity != null) {
				if (tryReflect(entity)) {
					return;
				}
			}

			setAnimation("dying");
			dying = true;
			velX = 0;
			velY = 0;

			// The impact tile is the landing point rounded down to a multiple of 48, e.g. 101
			// becomes 96, and it is stored on the spell before onImpact runs.
			spell.tileX = (int) posX;
			spell.tileY = (int) posY;
			spell.tileX = spell.tileX / 48 * 48;
			spell.tileY = spell.tileY / 48 * 48;

			spell.onImpact();

			state = 1;

			if (spell.hitSound != null) {
				owner.context.getAudio().playSound(spell.hitSound);
			}
		}
	}

	@Override
	protected boolean tryReflect(Entity target) {
		if (super.tryReflect(target) == true) {
			// After a successful reflection, the projectile aims back at its start if reflected is
			// set, and otherwise at its original end.
			aimX = reflected ? startX : endX;
			aimY = reflected ? startY : endY;
			if (spell.type == 2
					&& spell.element == 3) {
				// Extend the aim far past the target so the projectile keeps travelling.
				aimX = aimX * 100;
				aimY = aimY * 100;
			}
			// The spell's creature becomes the projectile's owner as it stands after
			// super.tryReflect has run.
			spell.game = owner;
			return true;
		}
		hitTargetNames.add(target.id);
		return false;
	}
}
