/*
 * A bed the player can lie in. It starts blocked by flag 0x80, act lifts the block once the game
 * state reports the bed as owned, and from then on onInteract sets the player's inBed flag.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.Player2;

public class Bed extends Entity {

	public Bed(ServiceLocator context) {
		super("bed", context);
		Localizer inputState = context.getLocalizer();
		name = inputState.translate("a bed");
		title = inputState.translate("Your bed");
		type = 35;
		// This flag blocks use until act clears it, and nothing here sets it again, so once the
		// bed is owned it stays usable.
		flags |= 0x80L;
		speed = 3;
	}

	@Override
	public void act() {
		if (context.getGameState().isBedOwned()) {
			flags &= ~0x80L;
		}
	}

	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<bed>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append("</bed>");
		return stringBuilder.toString();
	}
	
	@Override
	public void onInteract(Entity other) {
		// only the player can use the bed
		if (other.type != 0 || (flags & 0x80L) != 0 || (other.flags & 0x200000208L) != 0) {
			return;
		}
		
		Player2 player = (Player2)other;
		player.inBed = true;
	}

	public Bed(Element element, ServiceLocator context) {
		super(element, context);
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
}
