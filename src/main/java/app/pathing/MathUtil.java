package app.pathing;

import game.entity.Entity;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * All random helpers share one Random instance, so shuffles and draws come from one sequence.
 */
public final class MathUtil {

    private static final Random random = new Random();

    public static float angleDegrees(double dx, double dy) {
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    public static double distance(int x1, int y1, int x2, int y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static double entityDistance(Entity a, Entity b) {
        return Math.sqrt(Math.pow(a.posX - b.posX, 2) + Math.pow(a.posY - b.posY, 2));
    }

    /**
     * When min is greater than max the result is max, because max is checked first.
     */
    public static int clamp(int value, int min, int max) {
        if (value > max) {
            value = max;
        } else if (value < min) {
            value = min;
        }
        return value;
    }

    public static int nextRandomInt() {
        return random.nextInt();
    }

    /**
     * bound must be positive; Random.nextInt throws IllegalArgumentException otherwise.
     */
    public static int nextIntBelow(int bound) {
        return random.nextInt(bound);
    }

    public static int nextIntInRange(int min, int max) {
        return randomIntInRange(random, min, max);
    }

    /**
     * Returns a pseudo-random number between min and max, inclusive.
     * The difference between min and max can be at most <code>Integer.MAX_VALUE - 1</code>.
     *
     * @param min Minimum value
     * @param max Maximum value.  Must not be less than min.
     * @return Integer between min and max, inclusive.
     * @see java.util.Random#nextInt(int)
     */
    public static int randomIntInRange(Random random, int min, int max) {
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return min + random.nextInt((max - min) + 1);
    }

    /**
     * Uniform in the range 0 inclusive to 1 exclusive.
     */
    public static float nextUnitFloat() {
        return random.nextFloat();
    }

    public static void shuffleList(List<?> list) {
        Collections.shuffle(list, random);
    }

}
