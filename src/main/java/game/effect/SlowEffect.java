/*
 * Slows a creature for a random number of turns between the given bounds. It lowers the creature's
 * speed by one and sets a slowed flag bit, then undoes both on removal. Only the player gets a
 * message when the effect ends, and only while alive.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;

public class SlowEffect extends StatusEffect
{
	public SlowEffect(Creature creature, int minValue, int maxValue)
	{
		this.creature = creature;
		type = 9;
		this.minValue = minValue;
		this.maxValue = maxValue;
		
		timer = MathUtil.nextIntInRange(minValue, maxValue);
	}
	
	@Override
	public void apply()
	{
		// slowed flag
		creature.flags |= 0x10000000000L;
		MessageBox messagebox = creature.context.getMessageBox();
		// Must be balanced by the increment in remove; applying twice without removing lowers
		// speed by two.
		creature.speed--;
		
		if (creature.type == 0)
		{
			messagebox.show("You feel slow", false);
		} 
		else
		{
			messagebox.show("{0} is slowed", false, RandomText.capitalize(creature.title));
		}
	}
	
	@Override
	public void onTurn()
	{
	}
	
	@Override
	public void remove()
	{
		creature.flags &= ~0x10000000000L;
		creature.speed++;
		
		if (creature.type == 0 && creature.hp > 0)
		{
			creature.context.getMessageBox().show("You no longer feel slow", false);
		}
		
		creature = null;
	}
}
