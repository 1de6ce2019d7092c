package app.entities;

import org.w3c.dom.Element;

import game.assets.ServiceLocator;
import game.entity.Entity;

/**
 * Unnamed, and carries flag 0x80 from construction. Nothing in this class clears the flag, acts or
 * reacts to contact.
 */
public class RoomWaypoint extends Entity {

	public RoomWaypoint(ServiceLocator context) {
		super("room_waypoint", context);
		name = "";
		type = 33;
		flags |= 0x80L;
	}

	@Override
	public void act() {}
	
	/**
	 * Writes nothing: waypoints are rebuilt with the floor from its seed, so a saved copy would be
	 * added a second time on every load.
	 */
	@Override
	public String toSaveString() {
		return "";
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
	
	@Override
	public void onInteract(Entity other) {}

	public RoomWaypoint(Element element, ServiceLocator context) {
		super(element, context);
	}

}
