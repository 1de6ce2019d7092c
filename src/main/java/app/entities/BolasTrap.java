package app.entities;

import org.w3c.dom.Element;

import app.pathing.MathUtil;
import app.pathing.XmlUtil;
import game.assets.ServiceLocator;
import game.entity.Creature;
import game.entity.Entity;

public class BolasTrap extends Trap {
	/**
	 * Grabs the creature as soon as the trap is built: it sits on the creature's tile, is sprung,
	 * and the creature is marked as held by this id.
	 */
	public BolasTrap(Creature creature) {
		super("bolas_trap", creature.context);
		trapType = 8;
		name = creature.context.getLocalizer().translate("a trap");
		creature.setGrabbedBy(id);
		posX = creature.posX;
		posY = creature.posY;
		sprung = true;
		timer = MathUtil.nextIntInRange(8, 12);
	}
	
	@Override
	public void act() {
		super.act();
	}

	@Override
	public void onInteract(Entity entity) {}
	
	@Override
	public boolean isTurnDone() {
		// Unlike BearTrap, this trap deactivates itself once nobody is held, or at once if it is
		// not sprung.
		if (sprung) {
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
			
			if (!sprung) {
				active = false;
			}
		}
		else {
			active = false;
		}
		
		return true;
	}

	/**
	 * Keeps this trap hidden whenever something reveals it.
	 */
	@Override
	public void reveal() {
        visible = false;
	}

	public BolasTrap(Element element, ServiceLocator context) {
		super(element, context);
		trapType = XmlUtil.getInt("trap_type", element);
		sprung = XmlUtil.getBoolean("active", element);
		timer = XmlUtil.getInt("timer", element);
	}
}
