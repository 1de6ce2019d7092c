/*
 * Subtracts a fixed amount from the strength of a type 0 creature, cast to Player2, and adds it
 * back in remove, with a timer from 8 to 12. Unlike StrengthBoostEffect, it has no arcade-mode
 * check. updateEncumbrance runs after each change.
 */
package game.effect;

import app.pathing.MathUtil;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Player2;

public class WeaknessEffect extends StatusEffect {
	
	public WeaknessEffect(final Creature creature, final int value) {
		this.creature = creature;
		this.type     = 15;
		this.timer    = MathUtil.nextIntInRange(8, 12);
		this.maxValue = value;
	}

	@Override
	public void apply() {
		if (creature.type == 0) {
			((Player2) creature).strength -= maxValue;
			MessageBox messageBox = creature.context.getMessageBox();
			
			messageBox.show("You feel weak", false);
			messageBox.setKeepOpen(true);
			creature.context.getInventory().updateEncumbrance();
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		if (creature.type == 0) {
			((Player2) creature).strength += maxValue;
			
			// Strength is restored and encumbrance updated even when hp is 0 or less; only the
			// message is skipped.
			if (creature.hp > 0) {
				creature.context.getMessageBox().show("Your strength returns", false);
			}
			creature.context.getInventory().updateEncumbrance();
		}
		creature = null;
	}

}
