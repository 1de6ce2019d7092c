/*
 * Adds a fixed strength to a type 0 creature, cast to Player2, with a timer from min to max, and
 * subtracts it in remove. Both steps are skipped in arcade mode and for other creatures. Each
 * change is followed by updateEncumbrance so the inventory uses the new strength.
 */
package game.effect;

import app.pathing.MathUtil;
import game.entity.Creature;
import game.entity.Player2;

public class StrengthBoostEffect extends StatusEffect {
	
	public StrengthBoostEffect(final Creature creature, final int min, final int max, int strength) {
		this.creature = creature;
		this.type = 24;
		this.timer = MathUtil.nextIntInRange(min, max);
		this.maxValue = strength;
	}

	@Override
	public void apply() {
		if (creature.type == 0 && !creature.context.getGameState().isArcadeMode()) {
			((Player2) creature).strength += maxValue;
			
			creature.context.getMessageBox().show("You feel stronger", false);
			creature.context.getInventory().updateEncumbrance();
		}
	}

	@Override
	public void onTurn() {
		
	}

	@Override
	public void remove() {
		// remove checks the same condition as apply, so it only subtracts what apply added.
		if (creature.type == 0 && !creature.context.getGameState().isArcadeMode()) {
			((Player2) creature).strength -= maxValue;
			
			if (creature.hp > 0) {
				creature.context.getMessageBox().show("You no longer feel strong", false);
			}
			creature.context.getInventory().updateEncumbrance();
		}
		creature = null;
	}

}
