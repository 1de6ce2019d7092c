/*
 * A timed floor hazard, named as an acid pool, poison cloud or fire wall for environmentType 0 to
 * 2; the type also names the animation. It has no behaviour of its own: each markTurnDone call
 * counts timer down and deactivates the hazard at zero, so a timer of 3 lasts three turns.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import app.pathing.XmlUtil;
import game.assets.ServiceLocator;
import game.entity.Creature;
import game.entity.Entity;

public class EnvironmentalHazard extends Entity {
	public int environmentType;
	public int timer;
	public Creature owner;
	/**
	 * Filled only by the Element constructor, from the saved owner id; owner itself stays null on
	 * that path.
	 */
	public String ownerId;

	public EnvironmentalHazard(int environmentType, Creature owner, int timer) {
		super("environmental_hazard", owner.context);
		type = 28;
		this.environmentType = environmentType;
		this.timer = timer;
		this.owner = owner;
		Localizer inputState = owner.context.getLocalizer();

		// Any other environmentType leaves name as the base class set it.
		switch (environmentType) {
			case 0:
				name = inputState.translate("an acid pool");
				break;
			case 1:
				name = inputState.translate("a poison cloud");
				break;
			case 2:
				name = inputState.translate("a fire wall");
				break;
		}

		setAnimation(String.valueOf(environmentType));
	}

	@Override
	public void act() {}

	@Override
	public void markTurnDone() {
		super.markTurnDone();
		timer -= 1;

		// Using <= 0 also ends a hazard built with a timer of zero or less after its first turn.
		if (timer <= 0) {
			active = false;
		}
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
	
	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<environmental_hazard>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append(XmlUtil.longElement(environmentType, "environment_type"));
		stringBuilder.append(XmlUtil.longElement(timer, "timer"));
		
		if (owner != null) {
			stringBuilder.append(XmlUtil.element(owner.id, "owner_id"));
		}

		stringBuilder.append("</environmental_hazard>");
		return stringBuilder.toString();
	}

	@Override
	public void onInteract(Entity other) {}

	public EnvironmentalHazard(Element element, ServiceLocator context) {
		super(element, context);
		environmentType = XmlUtil.getInt("environment_type", element);
		timer = XmlUtil.getInt("timer", element);
		ownerId = XmlUtil.getText("owner_id", element);
		setAnimation(String.valueOf(environmentType));
	}
}
