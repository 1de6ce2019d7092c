/*
 * Sets bit 0x80000 in the creature's flags from apply until remove, with a timer from
 * MathUtil.nextIntInRange(8, 12). A type 0 creature gets a first-person message and a kept-open
 * box. Any other creature is named by its capitalized title.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Entity;

public class FearEffect extends StatusEffect {
	
	public FearEffect(final Creature creature) {
		this.creature = creature;
		this.type     = 18;
		this.timer    = MathUtil.nextIntInRange(8, 12);
	}

	@Override
	public void apply() {
		Entity entity = creature;
		MessageBox messageBox = entity.context.getMessageBox();
		
		entity.flags |= 0x80000L;
		if (entity.type == 0) {
			messageBox.show("You become afraid", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} becomes afraid", false, RandomText.capitalize(entity.title));
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		// The closing message is skipped once hp is 0 or less.
		creature.flags &= ~(0x80000L);
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("Your courage returns", false);
		}
		creature = null;
	}

}
