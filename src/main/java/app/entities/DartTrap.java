/*
 * A wall dart trap driven by a two-state machine. When the trap is not yet sprung, onInteract
 * shows a message, picks a wall direction, builds a bolt projectile between that wall point and
 * the trap tile, sets state 1 and queues the trap first. In state 1, act updates the projectile on
 * every call, applies the status effect chosen by trapType once the projectile has a target, and
 * returns to state 0 when the projectile dies. In state 0, act only clears sprung once nothing
 * else stands on the tile.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import dungeon.DungeonManager;
import dungeon.TileMap;
import game.assets.ServiceLocator;
import game.effect.BlindnessEffect;
import game.effect.ConfusionEffect;
import game.effect.ParalysisEffect;
import game.effect.PoisonEffect;
import game.effect.SleepEffect2;
import game.entity.BoltProjectile;
import game.entity.Creature;
import game.entity.Entity;
import game.entity.Projectile;

public class DartTrap extends Trap {
	/**
	 * 0 means waiting on the tile and 1 means driving a live projectile; onInteract is the only
	 * place that sets 1.
	 */
	private int state;
	private Projectile projectile;
	
	public DartTrap(int level, ServiceLocator context) {
		super("dart_trap", context);
		this.level = level;
		// The roll picks the dart's effect in act: 3 to 6 map to named cases, and any other value
		// falls to sleep.
		trapType = MathUtil.nextIntInRange(3, 7);
		name = context.getLocalizer().translate("a dart trap");
	}

	@Override
	public void act() {
		switch (state) {
			case 0:
				// Stays sprung while the player or any other active entity stands on the tile, and
				// goes back to the default animation once the tile is clear.
				if (sprung) {
					sprung = false;
					DungeonManager dungeonManager = context.getDungeon();
					Entity player = dungeonManager.getPlayer();

					if (player.posX == posX && player.posY == posY) {
						sprung = true;
					}

					if (!sprung) {
						for (Entity entity : dungeonManager.getEntities()) {
							if (!entity.active || entity.posX != posX || entity.posY != posY || entity.id.equals(id)) {
								continue;
							}

							sprung = true;
							break;
						}
					}

					if (!sprung) {
						setAnimation("default");
					}
				}

				endTurn(false);
				break;
			case 1:
				projectile.update();

				if (!projectile.alive) {
					state = 0;
					projectile = null;
					endTurn(false);
				}
				else {
					Entity target = projectile.target;

					// Setting projectile.state to 1 makes the effect apply only once per dart,
					// even though act keeps running until the projectile dies.
					if (target != null && projectile.state == 0) {
						projectile.state = 1;

						if (target.type == 1 || target.type == 0) {
							Creature creature = (Creature)target;

							switch (trapType) {
								case 3:
									creature.addStatusEffect(new BlindnessEffect(creature));
									break;
								case 4: {
									// Poison strength is 1 below level 5 and level / 5 from there
									// on; at level 12 that gives 2, with a second argument of 8.
									int dmg0 = level < 5 ? 1 : level / 5;
									int dmg1 = level < 5 ? 1 : level / 5;
									creature.addStatusEffect(new PoisonEffect(creature, dmg0, dmg1 * 4));
									break;
								}
								case 5:
									creature.addStatusEffect(new ConfusionEffect(creature, 8, 12));
									break;
								case 6:
									creature.addStatusEffect(new ParalysisEffect(creature));
									break;
								default:
									creature.addStatusEffect(new SleepEffect2(creature));
									break;
							}
						}
					}
				}

				break;
		}
	}

	@Override
	public void onInteract(Entity other) {
		if (other.type != 0 && other.type != 1) {
			return;
		}
		
		Creature creature = (Creature)other;
        reveal();
		creature.takeTurn();
		
		if (!sprung) {
			sprung = true;
			MessageBox messageBox = context.getMessageBox();
			messageBox.show("A dart shoots out of the wall at {0}!", true, creature.type == 0 ? "you" : RandomText.capitalize(creature.title));
			TileMap level = context.getDungeon().getMap();
			int startX = posX;
			int startY = posY;
			int dx = 0;
			int targetX = startX;
			int targetY = startY - 48;
			
			// count the open tiles in each direction; the dart starts from the shortest non-empty run
			while (level.isOpen(targetX, targetY)) {
				dx += 1;
				targetY -= 48;
			}
			
			targetX = startX;
			targetY = startY + 48;
			int dy1 = 0;
			
			while (level.isOpen(targetX, targetY)) {
				dy1 += 1;
				targetY += 48;
			}
			
			targetX = startX - 48;
			targetY = startY;
			int dx1 = 0;
			
			while (level.isOpen(targetX, targetY)) {
				dx1 += 1;
				targetX -= 48;
			}
			
			targetX = startX + 48;
			targetY = startY;
			int dx2 = 0;
			
			while (level.isOpen(targetX, targetY)) {
				dx2 += 1;
				targetX += 48;
			}
			
			// dx holds the open run going up. A run of 0 becomes Integer.MAX_VALUE, so a blocked
			// side never wins the comparisons below.
			if (dx < Integer.MAX_VALUE) {
				if (dx > 0) {
					targetX = startX;
					targetY = startY - dx * 48;
				}
				else {
					dx = Integer.MAX_VALUE;
				}
			}
			else {
				dx = Integer.MAX_VALUE;
			}
			
			// Each later side wins only if its run is non-empty and strictly shorter, so ties keep
			// the earlier side in the order up, down, left, right. With runs of 3 up, 0 down, 2
			// left and 2 right, the target is 2 tiles to the left.
			if (dy1 < dx) {
				if (dy1 > 0) {
					targetX = startX;
					targetY = startY + dy1 * 48;
				}
				else {
					dy1 = dx;
				}
			}
			else {
				dy1 = dx;
			}
			
			if (dx1 < dy1) {
				if (dx1 > 0) {
					targetX = startX - dx1 * 48;
					targetY = startY;
				}
				else {
					dx1 = dy1;
				}
			}
			else {
				dx1 = dy1;
			}
			
			if (dx2 < dx1) {
				if (dx2 > 0) {
					targetX = startX + dx2 * 48;
					targetY = startY;
				}
			}
			
			projectile = new BoltProjectile(targetX, targetY, startX, startY, context);
			context.getDungeon().setLevelInfo(projectile);
			state = 1;
			// The trap is queued at the front so its act, now in state 1, takes over moving the
			// projectile.
			context.getDungeon().queueFirst(this);
			context.getSoundManager().playSound("sound/186950__readeonly__toy-cannon-shot.ogg");
		}
	}
	
	public DartTrap(Element element, ServiceLocator context) {
		super(element, context);
	}
}
