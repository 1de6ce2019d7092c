/*
 * Sets bit 2 in a creature's flags for a long timer drawn from 400 to 800 and clears it in remove.
 * RegenerationEffect reads the same bit and quarters its healing while the bit is set. Only a type
 * 0 creature gets messages.
 */
package game.effect;

import app.pathing.MathUtil;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Entity;

public class DiseaseEffect extends StatusEffect {
	
	public DiseaseEffect(final Creature creature) {
		this.creature = creature;
		this.type     = 13;
		this.timer    = MathUtil.nextIntInRange(400, 800);
	}
	
	@Override
	public void apply() {
		Entity entity = creature;
		MessageBox messageBox = entity.context.getMessageBox();
		
		entity.flags |= 2L;
		if (entity.type == 0) {
			messageBox.show("You contract a disease", false);
			messageBox.setKeepOpen(true);
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.flags &= ~(2L);
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You recover from the disease", false);
		}
		creature = null;
	}

}
