package dialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import app.pathing.Localizer;

/**
 * Controls the lifetime of on-screen message boxes. A queue stores queued messages so repeated calls can
 * chain sequences without the UI needing bespoke timing logic.
 */
public class MessageBox
{
	private final Localizer translator;

	private InputState position;
	private int lastX;

	private String text;

	private boolean keepOpen;

	private int timer;

	private final List<String> queue;

	public int offsetX;

	public int duration;
	public int phase;

	/**
	 * Sets up an empty message queue. The box begins offscreen until something is shown.
	 */
	public MessageBox(Localizer translator)
	{
		this.translator = translator;

		// -500 marks the box as offscreen; isEntering checks against this same value.
		this.position = new InputState(-500, -500);
		this.timer = 0;

		this.queue = new ArrayList<>();
	}

	/**
	 * Shows a new message either immediately or by enqueueing it when another message is already visible.
	 */
	public void show(String s, boolean overwrite, Object... args)
	{
		String text = MessageFormat.format(this.translator.translate(s), args);
		if (overwrite)
		{
			this.text = text;
			this.queue.clear();

			this.resetAnimation();
		}
		else
		{
			// A timer of exactly 4 means show ran since the last tick, so the new text is queued;
			// after a tick it replaces the current text instead. Since the constructor sets 0,
			// a non-overwriting show before any tick is shown directly.
			if (this.timer == 4)
			{
				this.queue.add(text);
			}
			else
			{
				this.text = text;

				this.resetAnimation();
			}
		}
		// Every show restarts the timer, including one that only queues.
		this.timer = 4;
	}

	/**
	 * Clears all pending and active messages and hides the box instantly.
	 */
	public void reset()
	{
		this.queue.clear();
		this.text = null;
		this.timer = 0;

		this.resetAnimation();
	}

	/**
	 * Advances the hide timer and clears the text once the timeout expires.
	 */
	public void tick()
	{
		if (--this.timer <= 0)
		{
			// Only the visible text is cleared; queued messages stay for showNext.
			this.text = null;
		}
	}

	/**
	 * Skips immediately to the next queued message or hides the box if none remain.
	 */
	public void showNext()
	{
		if (!this.queue.isEmpty()) this.text = this.queue.remove(0);
		else this.text = null;
		this.keepOpen = false;

		this.resetAnimation();
	}

	/**
	 * Saves the current x position and updates to the new position.
	 */
	public void setPosition(InputState position)
	{
		// Only x is kept, which is all isEntering needs.
		this.lastX = this.position.x;
		this.position = position;
	}

	/**
	 * Restarts the box animation from its default offset.
	 */
	public void resetAnimation()
	{
		this.duration = 30;
		this.phase = -1;
		this.offsetX = 8;
	}

	/**
	 * Starts a slide animation with an offset derived from the given x.
	 */
	public void slideIn(int fromX)
	{
		// Example: fromX 400 gives offsetX 464 - 400 = 64.
		this.offsetX = 464-fromX;
		this.phase = 1;
		this.duration = 30;
	}

	/**
	 * Returns true when the previous position was offscreen and the current one is not.
	 */
	public boolean isEntering()
	{
		return this.lastX == -500 && this.position.x != -500;
	}

	/**
	 * Returns the current position.
	 */
	public InputState getPosition()
	{
		return this.position;
	}

	/**
	 * Returns the string currently visible in the message box (or {@code null} if hidden).
	 */
	public String getText()
	{
		return this.text;
	}

	/**
	 * Sets whether the current message is kept open.
	 */
	public void setKeepOpen(boolean keepOpen)
	{
		this.keepOpen = keepOpen;
	}

	/**
	 * Returns whether another message is waiting in the queue (or kept open manually).
	 */
	public boolean hasMore()
	{
		// keepOpen stays set until showNext clears it.
		return !this.queue.isEmpty() || this.keepOpen;
	}

	// Other names the game's code uses for the members above.

	public void showMessage(String s, boolean overwrite, Object... args) { show(s, overwrite, args); }

	public void dismiss() { reset(); }
}
