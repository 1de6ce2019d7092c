/*
 * Puts a creature to sleep for a random number of turns. apply sets an asleep bit in the
 * creature's flags and announces it, remove clears the bit and announces waking, and onTurn
 * freezes the countdown while the player rests. Creature type 0 is treated as the player and cast
 * to Player2. Other creatures get a message built from their capitalized title.
 */
package game.effect;

import app.pathing.MathUtil;
import app.pathing.RandomText;
import dialog.MessageBox;
import game.entity.Creature;
import game.entity.Player2;

public class SleepEffect2 extends StatusEffect
{
	public SleepEffect2(Creature creature)
	{
		this.creature = creature;
		type = 20;
		// Only newly created effects keep this roll, because StatusEffect.load overwrites timer
		// with the saved value after construction.
		timer = MathUtil.nextIntInRange(40, 56);
	}
	
	@Override
	public void onTurn()
	{
		if (creature.type == 0)
		{
			Player2 player = (Player2) this.creature;
			
			// while the player rests, the timer does not run down
			if (player.isResting())
			{
				// StatusEffect.tick calls onTurn before decrementing, so this increment cancels
				// that turn's decrement; for example, a timer of 10 stays at 10 for each resting
				// turn.
				timer++;
			}
		}
	}
	
	@Override
	public void apply()
	{
		MessageBox messagebox = creature.context.getMessageBox();
		// asleep flag
		creature.flags |= 0x800000L;
		
		if (creature.type == 0)
		{
			Player2 player = (Player2) this.creature;
			
			// A player who is already resting gets no message, so falling asleep during rest is
			// silent.
			if (!player.isResting())
			{
				messagebox.show("You fall asleep", false);
				messagebox.setKeepOpen(true);
			}
		} 
		else
		{
			messagebox.show("{0} falls asleep", false, RandomText.capitalize(creature.title));
		}
	}
	
	@Override
	public void remove()
	{
		creature.flags &= ~0x800000L;
		
		// Dead creatures get no wake message.
		if (creature.hp > 0)
		{
			MessageBox messagebox = creature.context.getMessageBox();
			
			if (creature.type == 0)
			{
				Player2 player = (Player2) creature;
				
				if (!player.isResting())
				{
					messagebox.show("You wake up", false);
				}
			}
		}
		
		// After the reference is dropped, any later apply, remove or onTurn call on this instance
		// would fail, so each instance is used only once.
		this.creature = null;
	}
}
