package game.spell;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import game.effect.TeleportEffect;
import game.entity.Player2;
import spell.Spell;

/**
 * Spell type 9: after a few turns (TeleportEffect) the player is warped to the floor of their
 * grave. Without a grave in the dungeon the spell misses.
 */
public class GraveRecallAction extends Spell {
	public GraveRecallAction(Element element, Localizer localizer) {
		super(element, localizer);
	}

	@Override
	public void onImpact() {
		if (game.type == 0 && ((Player2) game).graveFloor > 0) {
			spawnSparks(game);
			game.addStatusEffect(new TeleportEffect(game, ((Player2) game).graveFloor));
		} else {
			game.context.getMessageRenderer().showFloatingText("miss", game);
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
