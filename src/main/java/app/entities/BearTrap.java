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
	 * Always ends the turn. While sprung, it checks whether the player or an active type 1 creature
	 * is still held by this trap's id, and it is reset once nobody is.
	 */
	@Override
	public boolean isTurnDone() {
		if (sprung) {
			// Cleared first and set back only when a holder is found.
			sprung = false;
			
			String grabbedBy = context.getDungeon().getPlayer().getGrabbedBy();

			if (grabbedBy != null && id.equals(grabbedBy)) {
				sprung = true;
				return true;
			}
			
			for (Entity entity : context.getDungeon().getEntities()) {
				if (!entity.active || entity.type != 1) {
					continue;
				}

				grabbedBy = ((Creature)entity).getGrabbedBy();

				if (grabbedBy != null && id.equals(grabbedBy)) {
					sprung = true;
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
		
		// A sprung trap only pins. Damage, the message and the grab happen only on the trigger
		// that arms it.
		if (!sprung) {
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
			sprung = true;
			timer = MathUtil.nextIntInRange(4, 8);
			context.getDungeon().getAchievements().addHint("grabbed", false);
		}
	}

	public BearTrap(Element element, ServiceLocator context) {
		super(element, context);
		trapType = XmlUtil.getInt("trap_type", element);
		// The sprung state is stored under the "active" element.
		sprung = XmlUtil.getBoolean("active", element);
		timer = XmlUtil.getInt("timer", element);
	}
}
