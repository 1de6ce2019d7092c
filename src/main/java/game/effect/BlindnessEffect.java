/*
 * Sets bit 0x200 in a creature's flags for a timer from MathUtil.nextIntInRange(8, 12) and clears
 * it in remove. For a type 0 creature, apply shows a first-person message and keeps the message
 * box open. Any other creature gets a message with its capitalized title.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;

public class BlindnessEffect extends StatusEffect {
	
	public BlindnessEffect(final Creature creature) {
		this.creature = creature;
		this.type     = 14;
		this.timer    = MathUtil.nextIntInRange(8, 12);
	}
	
	@Override
	public void apply() {
		MessageBox messageBox = creature.context.getMessageBox();
		
		creature.flags |= 0x200L;
		if (creature.type == 0) {
			messageBox.show("You lose your sight", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} loses its sight", false, RandomText.capitalize(creature.title));
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		// Clearing by mask leaves every other flag bit as it was.
		creature.flags &= ~(0x200L);
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You can see again", false);
		}
		creature = null;
	}

}
