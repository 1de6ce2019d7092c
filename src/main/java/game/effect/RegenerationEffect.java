/*
 * Heals a creature on each onTurn and shows the healed amount, with a timer from min to max. apply
 * and remove only show messages to a type 0 creature and change no stats.
 */
package game.effect;

import app.pathing.MathUtil;
import dialog.MessageBox;
import game.entity.Creature;

public class RegenerationEffect extends StatusEffect {
	
	public RegenerationEffect(final Creature creature, final int min, final int max) {
		this.creature = creature;
		this.type     = 19;
		this.timer    = MathUtil.nextIntInRange(min, max);
	}

	@Override
	public void apply() {
		MessageBox messageBox = creature.context.getMessageBox();
		
		if (creature.type == 0) {
			messageBox.show("Your health begins to regenerate", false);
		}
	}

	@Override
	public void onTurn() {
		int points = MathUtil.nextIntInRange(1, 8);
		
		// With bit 2 set (the bit DiseaseEffect sets), integer division cuts the roll, so a roll
		// of 7 heals 1 and a roll of 3 heals 0.
		if ((creature.flags & 2L) != 0) {
			// diseases slow down natural healing
			points /= 4;
		}
		
		creature.hp += points;
		if (creature.hp > creature.maxHp) {
			creature.hp = creature.maxHp;
		}
		
		// The number shown is the roll after the disease cut but before the maxHp clamp.
		creature.context.getEffects().showHeal(String.valueOf(points), creature);
	}

	@Override
	public void remove() {
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("Your health stops regenerating", false);
		}
		creature = null;
	}

}
