package game.spell;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import dungeon.DungeonManager;
import spell.Spell;

/**
 * Spell type 10: takes the player down to the next floor, as the stairs down do. On the last
 * floor, or cast by a monster, nothing happens.
 */
public class StairWaitAction extends Spell {
	public StairWaitAction(Element element, Localizer localizer) {
		super(element, localizer);
	}

	@Override
	public void onImpact() {
		DungeonManager dungeon = game.context.getDungeonManager();
		if (game.type == 0 && dungeon.getDepth() < 50) {
			spawnSparks(game);
			dungeon.requestFloorChange(dungeon.getDepth() + 1, 2);
			game.context.getMessageBox().show("You descend the stairs...", true);
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
