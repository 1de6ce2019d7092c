/*
 * Base for timed effects on a creature, plus the loader that rebuilds them from saved XML. load
 * maps each status_effect element's numeric type to a subclass, calls onCreate, then restores the
 * saved timer; toXml writes the same four fields back. tick runs a subclass's per-turn hook and
 * counts the timer down. apply and remove are left to subclasses, and load does not call them.
 */
package game.effect;

import app.pathing.XmlUtil;
import game.entity.Creature;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

public abstract class StatusEffect
{
	/**
	 * Turns left; tick lowers it by one after each onTurn call.
	 */
	public int timer;
	/**
	 * Numeric effect code, used both by the switch in load and by toXml, so a subclass must set
	 * the code that load maps back to that same subclass.
	 */
	public int type;
	public int minValue, maxValue;
	
	protected Creature creature;
	
	public static List<StatusEffect> load(Element statusEffects, Creature creature)
	{
		StatusEffect effect;
		List<StatusEffect> statusEffectList = new ArrayList<StatusEffect>();
		
		for (Element statusEffect : XmlUtil.getChildren("status_effect", statusEffects))
		{
			effect = null;
			
			int type = XmlUtil.getInt("type", statusEffect), timer = XmlUtil.getInt("timer", statusEffect);
			
			int minValue = XmlUtil.getInt("min_value", statusEffect), maxValue = XmlUtil.getInt("max_value", statusEffect);
			
			// Bounds saved in reverse order are swapped, so min 7 and max 3 become 3 and 7 and
			// subclasses receive min <= max.
			if (maxValue < minValue)
			{
				int temp = minValue;
				minValue = maxValue;
				maxValue = temp;
			}
			
			// Codes with no case, such as 11, fall through to default, which prints a notice and
			// adds nothing to the list.
			switch (type)
			{
				case 1:
					// The four-argument boost constructors receive maxValue for both of their last
					// two parameters.
					effect = new ArmorBoostEffect(creature, minValue, maxValue, maxValue);
					break;
				case 2:
					effect = new AccuracyBoostEffect(creature, minValue, maxValue, maxValue);
					break;
				case 3:
					effect = new ConfusionEffect(creature, minValue, maxValue);
					break;
				case 4:
					effect = new AgilityBoostEffect(creature, minValue, maxValue, maxValue);
					break;
				case 5:
					effect = new HasteEffect(creature, minValue, maxValue);
					break;
				case 6:
					effect = new SilenceEffect(creature);
					break;
				case 7:
					effect = new ParalysisEffect(creature);
					break;
				case 8:
					effect = new PoisonEffect(creature, minValue, maxValue);
					break;
				case 9:
					effect = new SlowEffect(creature, minValue, maxValue);
					break;
				case 10:
					effect = new StairTeleportEffect(creature);
					break;
				case 12:
					effect = new InvisibilityEffect(creature, minValue, maxValue);
					break;
				case 13:
					effect = new DiseaseEffect(creature);
					break;
				case 14:
					effect = new BlindnessEffect(creature);
					break;
				case 15:
					effect = new WeaknessEffect(creature, maxValue);
					break;
				case 16:
					effect = new BurningEffect(creature, minValue, maxValue);
					break;
				case 17:
					effect = new FreezeEffect(creature);
					break;
				case 18:
					effect = new FearEffect(creature);
					break;
				case 19:
					effect = new RegenerationEffect(creature, minValue, maxValue);
					break;
				case 20:
					effect = new SleepEffect2(creature);
					break;
				case 21:
					effect = new LevitationEffect(creature);
					break;
				case 22:
					effect = new CurseEffect(creature);
					break;
				case 23:
					effect = new HoverEffect(creature);
					break;
				case 24:
					effect = new StrengthBoostEffect(creature, minValue, maxValue, maxValue);
					break;
				case 25:
					effect = new GhostEffect(creature);
					break;
				case 26:
					effect = new ClumsinessEffect(creature);
					break;
				case 27:
					effect = new PossessionEffect(creature);
					break;
				case 28:
					effect = new SleepEffect(creature);
					break;
				case 29:
					effect = new PhantomEffect(creature);
					break;
				case 30:
					effect = new HoldEffect(creature);
					break;
				case 31:
					effect = new TeleportEffect(creature, maxValue);
					break;
				case 32:
					effect = new VengeanceEffect(creature, maxValue);
					break;
				default:
					System.out.println("Status Effect type " + type + " does not exist");
					break;
			}
			
			if (effect != null)
			{
				// onCreate runs before the saved timer is set, so the timer a constructor rolled
				// is replaced by the stored countdown.
				effect.onCreate();
				effect.timer = timer;
				statusEffectList.add(effect);
			}
		}
		return statusEffectList;
	}
	
	public void tick()
	{
		onTurn();
		// The decrement follows onTurn so that a subclass can offset this turn's decrement, as the
		// resting check in SleepEffect2 does.
		timer--;
	}
	
	public String toXml()
	{
		// Effects that never set minValue or maxValue write them as 0, because int fields default
		// to zero.
		return "<status_effect>" + XmlUtil.longElement(type, "type") + XmlUtil.longElement(timer, "timer") + XmlUtil.longElement(minValue, "min_value") + XmlUtil.longElement(maxValue, "max_value") + "</status_effect>";
	}
	
	public abstract void apply();
	
	public abstract void remove();
	
	public abstract void onTurn();
	
	public void onCreate()
	{
	}
}
