/*
 * Maps a character level to the total experience needed to reach it, using a fixed cumulative
 * table indexed by level. Lookups past the end of the table return -1, and the last index also
 * serves as the level cap.
 */
package app.game;

public class ExperienceTable {

    /**
     * The index is the level and the values rise with it; levels 0 and 1 both need 0 points. There
     * are 51 entries, covering levels 0 to 50.
     */
    private static final int[] EXPERIENCE_TABLE = new int[] {
        0,
        0,
        50,
        150,
        400,
        900,
        1900,
        3400,
        5400,
        7900,
        11400,
        15900,
        21900,
        29900,
        39900,
        52400,
        67400,
        84900,
        104900,
        129900,
        159900,
        203650,
        253650,
        313025,
        381775,
        459900,
        547400,
        647400,
        759900,
        884900,
        1022400,
        1175525,
        1344275,
        1528650,
        1728650,
        1947400,
        2184900,
        2441150,
        2716150,
        3016150,
        3341150,
        3761150,
        4211150,
        4698650,
        5223650,
        5786150,
        6386150,
        7027400,
        7709900,
        8433650,
        9198650
    };


    /**
     * @param level The level to lookup
     * @return The number of experience points a player should have to reach
     * the target level
     */
    public static int getExperienceForLevel(final int level) {
        if (level < EXPERIENCE_TABLE.length) {
            return EXPERIENCE_TABLE[level];
        }
        return -1;
    }


    public static int getExperienceForNextLevel(final int currentLevel) {
        final int nextLevel = currentLevel + 1;
        // Example: currentLevel 49 reads index 50 and gives 9198650, while currentLevel 50 reaches
        // index 51 and gives -1.
        if (nextLevel < EXPERIENCE_TABLE.length) {
            return EXPERIENCE_TABLE[nextLevel];
        }
        return -1;
    }


    public static int getMaxLevel() {
        // With 51 entries this is 50, the last level getExperienceForLevel answers.
        return EXPERIENCE_TABLE.length - 1;
    }


    public static int getMaxExperience() {
        return EXPERIENCE_TABLE[EXPERIENCE_TABLE.length - 1];
    }

}
