/*
 * Loads one game's images, sprite sheets, font and text bundle on demand into shared static
 * arrays, from that game's own resource folder. Images and sprites are read through game.Assets,
 * and the font is taken from game.Assets. Texts come from a language folder chosen by setLanguage.
 */
package app.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.font.BitmapFont;
import app.text.ResourceStrings;

// Game two's images, sprites, font and texts, under a folder of its own
public final class Assets {
    private static final String DIR = "/orbit/";

    // file of each image id; null where the game has none
    private static final String[] IMAGE_FILES = {
            "logo.png", null, "marker.png", "obstacle1.png", "lower5.png", "top.png", null, null, "back.png",
            "soft-left.png", "soft-right.png", "background.png", "lower1.png", "lower2.png", "lower3.png",
            "lower4.png", "gate-right.png", "header.png", "image18.png", "hint-right.png", "hint-left.png",
            "image21.png", "menu.png", "score.png", "flag-en.png", "flag-fr.png", "flag-de.png", "flag-es.png",
            "flag-it.png", "flag-pt.png", "obstacle-big.png", "gate-left.png", "corner-right.png",
            "corner-left.png", "obstacle2.png"
    };

    private static final String[] SPRITE_FILES = {"panel.png", "player.png", "button.png", "flame.png", "arrow.png"};

    private static final int[] SPRITE_COLUMNS = {3, 5, 3, 6, 1};

    private static final int[] SPRITE_ROWS = {3, 1, 3, 1, 1};

    /**
     * Indexed by image id, the same index as IMAGE_FILES; an entry stays null until it is loaded.
     */
    public static Image[] images = new Image[IMAGE_FILES.length];

    public static Sprite[] sprites = new Sprite[SPRITE_FILES.length];

    public static BitmapFont[] fonts = new BitmapFont[1];

    public static ResourceStrings[] texts = new ResourceStrings[1];

    private static String langDir = DIR;

    public static void loadImages(int[] set) {
        for (int i = 0; i < set.length; i++) {
            int id = set[i];
            // Ids that are already loaded or have no file are skipped, so a set can be loaded
            // again or overlap another set.
            if (images[id] == null && IMAGE_FILES[id] != null) {
                images[id] = game.Assets.readImage(DIR + IMAGE_FILES[id]);
            }
        }
    }

    public static void loadSprites(int[] set) {
        for (int i = 0; i < set.length; i++) {
            int id = set[i];
            if (sprites[id] == null) {
                // Each sheet is cut into a grid of SPRITE_COLUMNS by SPRITE_ROWS frames; for
                // example, panel.png is cut 3 by 3.
                sprites[id] = game.Assets.createSprite(game.Assets.readImage(DIR + SPRITE_FILES[id]),
                        SPRITE_COLUMNS[id], SPRITE_ROWS[id]);
            }
        }
    }

    // game two writes with game one's font
    public static void loadFonts(int[] set) {
        game.Assets.loadFonts(set);
        for (int i = 0; i < set.length; i++) {
            // Copies the references that game.Assets holds at the same ids.
            fonts[set[i]] = game.Assets.fonts[set[i]];
        }
    }

    public static void setLanguage(String lang) {
        langDir = DIR + "lang/" + lang + "/";
    }

    /**
     * Reads m.csr from langDir, so setLanguage must be called first; without it the file is read
     * from the game folder itself.
     */
    public static void loadTexts(int i) {
        texts[i] = new ResourceStrings(AppHost.instance, langDir + "m.csr");
    }
}
