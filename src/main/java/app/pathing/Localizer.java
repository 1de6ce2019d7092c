/*
 * Loads a key=value dictionary for a language code and maps strings through it, returning the
 * input unchanged when it has no entry. The constructor tries the full code first and then the
 * part before "_" (for example "pt_BR", then "pt").
 */
package app.pathing;

import errors.AssetNotFoundException;
import app.save.XmlLoader;

import java.util.HashMap;
import java.util.Map;

public class Localizer {

    private final Map<String, String> entries;
    private String language;

    public Localizer(String iso639Code, XmlLoader xmlLoader) {
        entries = new HashMap<String, String>();
        this.language = "";
        // A null or empty code loads nothing, so language stays "" and translate returns every
        // input unchanged.
        if (iso639Code != null && iso639Code.length() != 0 && !loadDictionary(iso639Code, xmlLoader)) {
            iso639Code = iso639Code.split("_")[0];
            loadDictionary(iso639Code, xmlLoader);
        }
    }

    private boolean loadDictionary(String iso639Code, XmlLoader xmlLoader) {
        try {
            String text = xmlLoader.readText("data/i8ln/" + iso639Code + ".dat");
            String[] lines = text.split("\n");
            for (String line : lines) {
                // Splits on '=' only where no backslash precedes it. Lines that give more or fewer
                // than two parts are skipped, and a repeated key overwrites the earlier entry.
                String[] values = line.split("(?<!\\\\)=");
                if (values.length == 2) {
                    entries.put(values[0], values[1]);
                }
            }
            // Only the reported language changes here, since the file read for "ms" is still
            // ms.dat.
            this.language = iso639Code.equals("ms") ? "in" : iso639Code;
            return true;
        } catch (AssetNotFoundException e) {
            System.out.println("No dictionary for " + iso639Code);
            return false;
        }
    }

    public String getLanguage() {
        return language;
    }

    public String translate(String original) {
        String translation = entries.get(original);
        return translation != null ? translation : original;
    }

    // Other names the game's code uses for translate.

    public String get(String original) { return translate(original); }

}
