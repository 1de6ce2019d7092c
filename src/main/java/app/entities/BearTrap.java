package app.entities;

import org.w3c.dom.Element;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import app.pathing.XmlUtil;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Creature;
import game.entity.Entity;

public class BearTrap extends Trap {
	public BearTrap(int level, ServiceLocator context) {
		super("bear_trap", context);
		this.level = level;
		this.trapType = 2;
		this.name = context.getLocalizer().translate("a bear trap");
	}
	
	/**
	 * Always ends the turn. While armed, it checks whether the player or an active type 1 creature
	 * is still held by this trap's id, and it stays disarmed once nobody is.
	 */
	@Override
	public boolean isTurnDone() {
		if (armed) {
			// Cleared first and set back only when a holder is found.
			armed = false;
			
			String grabbedBy = context.getDungeon().getPlayer().getGrabbedBy();

			if (grabbedBy != null && id.equals(grabbedBy)) {
				armed = true;
				return true;
			}
			
			for (Entity entity : context.getDungeon().getEntities()) {
				if (!entity.active || entity.type != 1) {
					continue;
				}

				grabbedBy = ((Creature)entity).getGrabbedBy();

				if (grabbedBy != null && id.equals(grabbedBy)) {
					armed = true;
					return true;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public void onInteract(Entity other) {
		if (other.type != 0 && other.type != 1) {
			return;
		}
		
		Creature creature = (Creature)other;
		// Pins the victim onto the trap tile and stops its movement.
		other.posX = posX;
		other.posY = posY;
		other.dirX = 0;
		other.dirY = 0;
        reveal();
		creature.takeTurn();
		
		// An armed trap only pins. Damage, the message and the grab happen only on the trigger
		// that arms it.
		if (!armed) {
			MessageBox messageBox = context.getMessageBox();
			DungeonManager dungeonManager = context.getDungeon();
			
			if (creature.type == 0) {
				dungeonManager.getSession().setDangerLight();
				messageBox.show("You step on a bear trap!", true);
			}
			else {
				messageBox.show("{0} steps on a bear trap!", true, RandomText.capitalize(creature.title));
			}

			context.getSoundManager().playSound("sound/237927__foolboymedia__messy-splat-3.ogg");
			int dmg = 0;

			// Creatures with flag 0x20000000 keep dmg at 0, and the level scaling below leaves it
			// at 0.
			if ((creature.flags & 0x20000000L) == 0) {
				dmg = MathUtil.nextIntInRange(1, 2);
			}
			
			// Integer division: level 5 with a base of 2 gives 2 + 2 * 2 = 6.
			dmg += level / 2 * dmg;
			
			// never kill the creature outright
			if (creature.hp - dmg <= 0) {
				dmg = creature.hp - 1;
			}

			context.getMessageRenderer().showDamage(String.valueOf(dmg), creature);
			creature.hp -= dmg;
			creature.setGrabbedBy(id);
			armed = true;
			timer = MathUtil.nextIntInRange(4, 8);
			context.getDungeon().getAchievements().addHint("grabbed", false);
		}
	}

	public BearTrap(Element element, ServiceLocator context) {
		super(element, context);
		trapType = XmlUtil.getInt("trap_type", element);
		// The armed state is stored under the "active" element.
		armed = XmlUtil.getBoolean("active", element);
		timer = XmlUtil.getInt("timer", element);
	}
}
