package game.spell;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import dungeon.DungeonManager;
import game.entity.Creature;
import game.entity.Entity;
import spell.Spell;

/**
 * Spell type 7: cures. The status effect whose type is element (and with it the status flag it
 * set) is removed from the player and every monster within area tiles of the target tile.
 */
public class StatusFlagAction extends Spell {
	public StatusFlagAction(Element element, Localizer localizer) {
		super(element, localizer);
	}

	@Override
	public void onImpact() {
		DungeonManager dungeon = game.context.getDungeonManager();
		int range = area * 48;
		for (Entity e : dungeon.getEntities()) {
			if (e.active && e.type == 1 && Math.abs(e.posX - tileX) <= range && Math.abs(e.posY - tileY) <= range) {
				((Creature) e).removeStatusEffect(element);
			}
		}
		Creature player = dungeon.getPlayer();
		if (Math.abs(player.posX - tileX) <= range && Math.abs(player.posY - tileY) <= range) {
			player.removeStatusEffect(element);
		}
		spawnSparks(game);
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
