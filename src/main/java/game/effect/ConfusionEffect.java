/*
 * Sets bit 8 in a creature's flags from apply until remove, with a timer from
 * MathUtil.nextIntInRange(min, max). apply reads the context and flags through an Entity reference
 * to the same object. A type 0 creature gets a first-person message with the box kept open; any
 * other creature gets a message naming it.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Entity;

public class ConfusionEffect extends StatusEffect {
	
	public ConfusionEffect(final Creature creature, final int min, final int max) {
		this.creature = creature;
		this.type     = 3;
		this.timer    = MathUtil.nextIntInRange(min, max);
	}

	@Override
	public void apply() {
		Entity entity = creature;
		MessageBox messageBox = entity.context.getMessageBox();
		
		entity.flags |= 8L;
		if (entity.type == 0) {
			messageBox.show("You feel confused", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} becomes confused", false, RandomText.capitalize(entity.title));
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.flags &= ~(8L);
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("You no longer feel confused", false);
		}
		creature = null;
	}

}
