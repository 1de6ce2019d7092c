/*
 * Lowers a creature's dodge and hit by 20 each in apply and adds the same 20 back in remove, so
 * the two calls must pair up to restore the original values. The timer comes from
 * MathUtil.nextIntInRange(8, 12). A type 0 creature also has its message box kept open.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;

public class ClumsinessEffect extends StatusEffect {
	
	public ClumsinessEffect(Creature creature) {
		this.creature = creature;
		type = 26;
		timer = MathUtil.nextIntInRange(8, 12);
	}

	@Override
	public void apply() {
		MessageBox messageBox = creature.context.getMessageBox();
		
		creature.dodge -= 20;
		creature.hit   -= 20;
		
		if (creature.type == 0) {
			messageBox.show("You become less coordinated", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} becomes less coordinated", false, RandomText.capitalize(creature.title));
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		creature.dodge += 20;
		creature.hit   += 20;
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("Your coordination recovers", false);
		}
		creature = null;
	}
	
}
