/*
 * Builds random lowercase gibberish, and raises or lowers the case of a string's first letter.
 */
package app.pathing;

public class RandomText {

    public static String randomText(){
        StringBuilder sb = new StringBuilder();
        // Produces 1 to 3 words, each 3 to 7 letters from a to z.
        int words = MathUtil.nextIntBelow(3)+1;
        for(int i=0; i<words; i++){
            int word = MathUtil.nextIntBelow(5)+3;
            if(i!=0) {
                sb.append(" ");
            }
            for(int k=0; k<word; k++){
                sb.append((char) (MathUtil.nextIntBelow(26) + (int) 'a'));
            }
        }
        return sb.toString();
    }

    /**
     * An empty string makes charAt(0) throw, so both case helpers need at least one character.
     */
    public static String capitalize(String s){
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String decapitalize(String s){
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
