package app.entities;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import app.pathing.XmlUtil;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Entity;

/**
 * Stairs (type 8). doorType is true for stairs down. Standing on them lets the player use the
 * stairs button; flag 0x80 keeps them hidden and shut until the floor's boss is dead. A Summoner
 * draws one level from the stairs down of each floor (summonable).
 */
public class Door2 extends Entity {
	public boolean doorType;
	public boolean summonable;

	public Door2(boolean down, ServiceLocator context) {
		super(down ? "stairs_down" : "stairs_up", context);
		type = 8;
		doorType = down;
		summonable = down;
		Localizer localizer = context.getLocalizer();
		name = localizer.translate(down ? "stairs down" : "stairs up");
		title = localizer.translate(down ? "the stairs down" : "the stairs up");
	}

	@Override
	public void act() {}

	@Override
	public boolean isTurnDone() {
		return true;
	}

	@Override
	public void onInteract(Entity other) {
		if (other.type != 0 || (flags & 0x80L) != 0) {
			return;
		}
		DungeonManager dungeon = context.getDungeon();
		if (doorType) {
			dungeon.setCanDescend(true);
		} else {
			dungeon.setCanAscend(true);
		}
	}

	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<stairs>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append(XmlUtil.booleanElement(doorType, "door_type"));
		stringBuilder.append(XmlUtil.booleanElement(summonable, "summonable"));
		stringBuilder.append("</stairs>");
		return stringBuilder.toString();
	}

	public Door2(Element element, ServiceLocator context) {
		super(element, context);
		doorType = XmlUtil.getBoolean("door_type", element);
		summonable = XmlUtil.getBoolean("summonable", element);
	}
}
