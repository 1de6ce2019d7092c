package game.spell;

import org.w3c.dom.Element;

import app.entities.PhaseDoor;
import app.pathing.Localizer;
import spell.Spell;

/**
 * Spell type 13: raises a phase door on the target tile when that tile is free floor.
 */
public class PhaseDoorAction extends Spell {
	public PhaseDoorAction(Element element, Localizer localizer) {
		super(element, localizer);
	}

	@Override
	public void onImpact() {
		PhaseDoor door = new PhaseDoor(game.context);
		door.posX = tileX;
		door.posY = tileY;
		door.visible = true;
		if (game.context.getEntityFactory().isSpotFree(door)) {
			game.context.getDungeonManager().addNewEntity(door);
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
