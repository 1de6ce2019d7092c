/*
 * Sets bit 0x80 in the creature's flags from apply until remove, with a timer from
 * MathUtil.nextIntInRange(min, max). Only a type 0 creature gets messages. Unlike most effects
 * here, it does not keep the message box open.
 */
package game.effect;

import app.pathing.MathUtil;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Entity;

public class InvisibilityEffect extends StatusEffect {
	
	public InvisibilityEffect(final Creature creature, final int min, final int max) {
		this.creature = creature;
		this.type     = 12;
		this.timer    = MathUtil.nextIntInRange(min, max);
	}

	@Override
	public void apply() {
		Entity entity = creature;
		MessageBox messageBox = creature.context.getMessageBox();
		
		entity.flags |= 0x80L;
		if (creature.type == 0) {
			messageBox.show("You become invisible", false);
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		// The closing message appears only while hp is still above 0.
		creature.flags &= ~(0x80L);
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You are no longer invisible", false);
		}
		creature = null;
	}

}
