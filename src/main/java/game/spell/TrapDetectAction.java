package game.spell;

import org.w3c.dom.Element;

import app.entities.Door;
import app.entities.Trap;
import app.pathing.Localizer;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.entity.Entity;
import spell.Spell;

/**
 * Spell type 4: reveals every hidden trap and secret door within area tiles of the target tile,
 * with the messages and counts of a successful search.
 */
public class TrapDetectAction extends Spell {
	public TrapDetectAction(Element element, Localizer localizer) {
		super(element, localizer);
	}

	@Override
	public void onImpact() {
		DungeonManager dungeon = game.context.getDungeonManager();
		MessageBox messages = game.context.getMessageBox();
		int range = area * 48;
		for (Entity e : dungeon.getEntities()) {
			if (!e.active || Math.abs(e.posX - tileX) > range || Math.abs(e.posY - tileY) > range) {
				continue;
			}
			if (e.type == 21 && !e.visible) {
				((Trap) e).reveal();
				if (dungeon.getDepth() > 0) {
					dungeon.getStats().recordTrap();
				}
				messages.show("You uncover a trap!", true);
			} else if (e.type == 19 && ((Door) e).doorType == 1) {
				((Door) e).reveal();
				if (dungeon.getDepth() > 0) {
					dungeon.getStats().recordSecretDoor();
				}
				messages.show("You find a secret passage!", true);
			}
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
