/*
 * Sets bit 0x10 in the creature's flags from apply until remove, with a timer from
 * MathUtil.nextIntInRange(8, 12). A type 0 creature gets a first-person message and a kept-open
 * box. Any other creature is named by its capitalized title.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;

public class SilenceEffect extends StatusEffect {
	
	public SilenceEffect(final Creature creature) {
		this.creature = creature;
		this.type     = 6;
		this.timer    = MathUtil.nextIntInRange(8, 12);
	}

	@Override
	public void apply() {
		MessageBox messageBox = creature.context.getMessageBox();
		
		creature.flags |= 0x10L;
		if (creature.type == 0) {
			messageBox.show("You lose your voice", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} loses its voice", false, RandomText.capitalize(creature.title));
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.flags &= ~0x10L;
		
		// No message once hp has dropped to 0 or below.
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You can speak again", false);
		}
		creature = null;
	}
	
}
