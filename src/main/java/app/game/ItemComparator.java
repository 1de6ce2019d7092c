/*
 * Orders items by mapping each item's type to a rank and comparing the ranks, so a sorted list
 * groups types in a fixed sequence. Weightless items of type 15 or 3 get rank 999 and fall after
 * every other item. Types with no case of their own share rank 7.
 */
package app.game;

import java.util.Comparator;

import game.item.Item;

public class ItemComparator implements Comparator<Item> {

    @Override
    public int compare(final Item i1, final Item i2) {
        // Every branch of both switches, default included, replaces these starting values.
        int o1 = 999;
        int o2 = 999;

        switch (i1.type) {
            case 10:
                o1 = 0;
                break;

            case 37:
                o1 = 3;
                break;

            case 12:
                o1 = 1;
                break;

            case 13:
                o1 = 2;
                break;

            case 7:
                o1 = 5;
                break;

            case 16:
            case 26:
                o1 = 4;
                break;

            // Example: a type 15 item of weight 0 ranks 999, and one of weight 2 ranks 6, just
            // ahead of the default 7.
            case 15:
                // Weightless weapons are sorted last
                if (i1.weight == 0) {
                    o1 = 999;
                } else {
                    o1 = 6;
                }
                break;

            case 3:
                if (i1.weight == 0) {
                    o1 = 999;
                } else {
                    o1 = 6;
                }
                break;

            default:
                o1 = 7;
        }

        // This is the same mapping applied to the second item. A change to one switch has to be
        // copied to the other, or the ordering stops being consistent.
        switch (i2.type) {
            case 10:
                o2 = 0;
                break;

            case 37:
                o2 = 3;
                break;

            case 12:
                o2 = 1;
                break;

            case 13:
                o2 = 2;
                break;

            case 7:
                o2 = 5;
                break;

            case 16:
            case 26:
                o2 = 4;
                break;

            case 15:
                // Weightless weapons are sorted last
                if (i2.weight == 0) {
                    o2 = 999;
                } else {
                    o2 = 6;
                }
                break;

            case 3:
                if (i2.weight == 0) {
                    o2 = 999;
                } else {
                    o2 = 6;
                }
                break;

            default:
                o2 = 7;
        }

        // Ranks lie between 0 and 999, so the subtraction cannot overflow. Example: type 10
        // against type 13 gives 0 - 2 = -2, which puts the type 10 item first. Items of equal rank
        // compare as 0.
        return o1 - o2;
    }

}
