/*
 * A passive phase door marker of type 30. It does nothing when it acts or is touched, always
 * reports its turn done, and saves only the base entity fields inside a phase_door element.
 */
package app.entities;

import org.w3c.dom.Element;

import game.assets.ServiceLocator;
import game.entity.Entity;

public class PhaseDoor extends Entity {

	public PhaseDoor(ServiceLocator context) {
		super("phase_door", context);
		name = context.getLocalizer().translate("a phase door");
		type = 30;
	}

	@Override
	public void act() {}
	
	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<phase_door>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append("</phase_door>");
		return stringBuilder.toString();
	}
	
	@Override
	public void onInteract(Entity other) {}

	public PhaseDoor(Element element, ServiceLocator context) {
		super(element, context);
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
}
