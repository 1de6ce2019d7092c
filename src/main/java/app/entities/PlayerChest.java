/*
 * The player's storage chest. Use is blocked by flag 0x80 until act sees the chest storage report
 * a nonzero item limit. After that, the player's touch calls setScore(19) on the game state and
 * zeroes the player's direction, so the player stops at the chest.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import game.entity.Entity;

public class PlayerChest extends Entity {

	public PlayerChest(ServiceLocator context) {
		super("player_chest", context);
		Localizer inputState = context.getLocalizer();
		name = inputState.translate("a storage chest");
		title = inputState.translate("Your storage chest");
		type = 34;
		// Starts with flag 0x80, which blocks use; act clears it once a storage chest is bought.
		flags |= 0x80L;
		speed = 3;
	}

	@Override
	public void act() {
		// A limit of 0 keeps the chest blocked. The check runs on every act, but nothing here sets
		// the flag again.
		if (context.getChest().getMaxItems() != 0) {
			flags &= ~0x80L;
		}
	}

	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<player_chest>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append("</player_chest>");
		return stringBuilder.toString();
	}
	
	@Override
	public void onInteract(Entity other) {
		// only the player can open the storage chest
		if (other.type != 0 || (flags & 0x80L) != 0 || (other.flags & 0x200000208L) != 0) {
			return;
		}
		
		context.getGameState().setScore(19);
		other.dirX = 0;
		other.dirY = 0;
	}

	public PlayerChest(Element element, ServiceLocator context) {
		super(element, context);
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
}
