/*
 * Sets bit 0x20 on a creature and spawns a paralyse decoration, then clears the bit in remove,
 * with a timer from 8 to 12. A type 0 creature gets a first-person message with the box kept open.
 * Any other creature gets a message with its capitalized title.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Entity;

public class ParalysisEffect extends StatusEffect {
	
	public ParalysisEffect(final Creature creature) {
		this.creature = creature;
		this.type     = 7;
		this.timer    = MathUtil.nextIntInRange(8, 12);
	}

	@Override
	public void apply() {
		onCreate();
		
		Entity entity = creature;
		MessageBox messageBox = entity.context.getMessageBox();
		
		entity.flags |= 0x20L;
		if (entity.type == 0) {
			messageBox.show("You become paralysed", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} becomes paralysed", false, RandomText.capitalize(entity.title));
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.flags &= ~0x20L;
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You can move again", false);
		}
		creature = null;
	}
	
	@Override
	public void onCreate() {
		// The 32 passed here matches the 0x20 bit set in apply, just as the burning and frozen
		// decorations match their own bits.
		creature.context.getEffects().spawnDecoration("decoration/paralyse", 32L, creature, 1.0f);
	}

}
