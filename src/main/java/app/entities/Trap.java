package app.entities;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import game.assets.ServiceLocator;
import game.entity.Entity;

/**
 * Base of the floor traps (type 21). trapType picks the class on load: 0 hole, 1 spike, 2 bear,
 * 3 to 7 dart, 8 bolas. timer is how many more turns a grabbing trap holds its victim; the
 * dungeon frees the victim once it runs out.
 */
public abstract class Trap extends Entity {
	public boolean sprung;
	public int timer;
	public int trapType;

	protected Trap(String propertyFileName, ServiceLocator context) {
		super(propertyFileName, context);
		type = 21;
		// hidden until found, and queued every round so the grip can run down
		visible = false;
		speed = 3;
	}

	protected Trap(Element element, ServiceLocator context) {
		super(element, context);
		trapType = XmlUtil.getInt("trap_type", element);
		// The sprung state is stored under the "active" element.
		sprung = XmlUtil.getBoolean("active", element);
		timer = XmlUtil.getInt("timer", element);
	}

	/**
	 * One turn of holding on.
	 */
	@Override
	public void act() {
		if (timer > 0) {
			timer--;
		}
		endTurn(false);
	}

	public void reveal() {
		visible = true;
	}

	/**
	 * Sets the trap up in plain view, as the tutorial does with its bear trap.
	 */
	public void arm() {
		sprung = false;
		reveal();
	}

	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<trap>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append(XmlUtil.longElement(trapType, "trap_type"));
		stringBuilder.append(XmlUtil.booleanElement(sprung, "active"));
		stringBuilder.append(XmlUtil.longElement(timer, "timer"));
		stringBuilder.append("</trap>");
		return stringBuilder.toString();
	}
}
