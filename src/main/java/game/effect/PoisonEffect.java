/*
 * Sets bit 0x400 on a creature until remove clears it. Each onTurn subtracts random damage from hp
 * and shows the number. The timer is always drawn from 8 to 12, so min and max only shape the
 * damage.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Entity;

public class PoisonEffect extends StatusEffect {
	
	public PoisonEffect(final Creature creature, final int min, final int max) {
		this.creature = creature;
		this.type     = 8;
		this.timer    = MathUtil.nextIntInRange(8, 12);
		// The bounds are raised to at least 1 and 4. Min -2 with max 3 gives damage from 1 to 4.
		this.minValue = min < 1 ? 1 : min;
		this.maxValue = max < 4 ? 4 : max;
	}

	@Override
	public void apply() {
		Entity entity = creature;
		MessageBox messageBox = entity.context.getMessageBox();
		
		entity.flags |= 0x400L;
		if (entity.type == 0) {
			messageBox.show("You become poisoned", false);
			messageBox.setKeepOpen(true);
		} else {
			messageBox.show("{0} becomes poisoned", false, RandomText.capitalize(entity.title));
		}
	}

	@Override
	public void onTurn() {
		int damage = MathUtil.nextIntInRange(minValue, maxValue);
		
		// hp is not clamped here and can fall below 0. remove's hp > 0 check then skips the
		// closing message.
		creature.hp -= damage;
		creature.context.getEffects().showDamage(String.valueOf(damage), creature);
	}

	@Override
	public void remove() {
		creature.flags &= ~(0x400L);
		
		if (creature.type == 0 && creature.hp > 0) {
			creature.context.getMessageBox().show("The poison wears off", false);
		}
		creature = null;
	}

}
