/*
 * Changes nothing in apply or onTurn and has a timer of 250. Its remove spawns sparks, shows a
 * message and marks the creature inactive, but only if the creature is still active and above 0
 * hp.
 */
package game.effect;

import dialog.MessageBox;
import game.entity.Creature;
import spell.Spell;

public class PhantomEffect extends StatusEffect {
	
	public PhantomEffect(Creature creature) {
		this.creature = creature;
		type = 29;
		timer = 250;
	}

	@Override
	public void apply() {
		
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		if (creature.active && creature.hp > 0) {
			MessageBox messageBox = creature.context.getMessageBox();
			Spell.spawnSparks(creature);
			messageBox.show("Your phantom vanishes...", true);
			creature.active = false;
		}
		creature = null;
	}
	
}
