/*
 * Loads and caches images, sprite sheets, bitmap fonts and text strings in static arrays indexed
 * by the IMG_, SPR_ and FNT_ constants. Each load method maps an id to a file name under imageDir
 * or sharedImageDir and skips ids that have no path or are already loaded. Every file read goes
 * through readImage, which passes the path through BundleManager.rewriteResource and yields null
 * on any failure. The unload methods only clear slots, so a later load reads the file again.
 * setLanguage must run before loadTexts so that the strings file comes from the chosen language
 * directory.
 */
package game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.font.BitmapFont;
import app.text.ResourceStrings;
import unnamed.BundleManager;

public final class Assets
{

	/**
	 * IMG_ ids are not contiguous. images has 28 slots, so the highest id, 27, still fits.
	 */
	public static final int IMG_ROTATE = 0;


	public static final int IMG_SPLASH = 1;


	public static final int IMG_LOGO = 2;


	public static final int IMG_LOGO_GAME = 3;


	public static final int IMG_BG_MENU = 4;


	public static final int IMG_GAME_LEVEL_BACKGROUND = 5;


	public static final int IMG_GAME_LEVEL_BACKGROUND_SHADOW = 6;


	public static final int IMG_BTN_MENU = 7;


	public static final int IMG_BTN_MENU_SELECTOR = 8;


	public static final int IMG_FOREST = 11;


	public static final int IMG_GAME_BONUS = 12;


	public static final int IMG_GAME_SCORE = 13;


	public static final int IMG_GAME_EGG = 14;


	public static final int IMG_GAME_OVER = 15;


	public static final int IMG_GAME_ROCK1 = 16;


	public static final int IMG_GAME_ROCK2 = 17;


	public static final int IMG_GAME_ROCK3 = 18;


	public static final int IMG_GAME_ROCK4 = 19;


	public static final int IMG_GAME_ROCK5 = 20;


	public static final int IMG_GAME_ROCK6 = 21;


	public static final int IMG_BTN_MENU_SELECTOR_MINI = 26;


	public static final int IMG_GAME_EGG_RED = 27;


	/**
	 * SPR_ ids index the eight slots of sprites, 0 to 7.
	 */
	public static final int SPR_LANGS = 0;


	public static final int SPR_DIALOG = 1;


	public static final int SPR_ICONS = 2;


	public static final int SPR_ARROWS = 3;


	public static final int SPR_GAME_HERO = 4;


	public static final int SPR_GAME_DINO = 5;


	public static final int SPR_GAME_BIRD1 = 6;


	public static final int SPR_GAME_BIRD2 = 7;


	/**
	 * FNT_ ids index the two slots of fonts.
	 */
	public static final int FNT_DEFAULT = 0;

	
	public static final int FNT_DIGITS = 1;
	
	
	/**
	 * Both directories are "/" here, so a name such as "egg.png" resolves to "/egg.png" before
	 * rewriteResource sees it.
	 */
	private static String imageDir = "/";
	
	private static String sharedImageDir = "/";
	
	/**
	 * A null slot means the image was never loaded, was unloaded, or failed to read.
	 */
	public static Image[] images = new Image[28];
	
	
	public static Sprite[] sprites = new Sprite[8];

	public static BitmapFont[] fonts = new BitmapFont[2];
	
	
	/**
	 * Prints the path before reading. Any Throwable from the rewrite or the decode is swallowed,
	 * and "null" is printed instead, so callers must expect a null result.
	 */
	public static Image readImage(String res)
	{
		Image result = null;

		try
		{
			System.out.println(res);
			result = Image.createImage(BundleManager.rewriteResource(res));
		}
		catch (Throwable e) {}
		if (result == null)
			System.out.println("null");

		return result;
	}


	/**
	 * Frame size is the integer quotient of the image size by the grid. For example, a 240x20
	 * sheet split into 12 columns and 1 row gives 20x20 frames. A null image, a zero count or a
	 * frame size the Sprite constructor rejects all end in the catch and return null.
	 */
	public static Sprite createSprite(Image image, int columns, int rows)
	{
		Sprite sprite = null;

		try
		{
			int fw = image.getWidth() / columns, fh = image.getHeight() / rows;
			sprite = new Sprite(image, fw, fh);
		}
		catch (Exception e) 
		{
			sprite = null;
		}
		
		return sprite;
	}


	/**
	 * Ids with no case leave path null and return before images is touched, so even an id outside
	 * 0..27 causes no exception. A failed read stores null, so the next call tries the file again.
	 */
	public static void loadImage(int i)
	{
		String path = null;

		switch (i)
		{
			case IMG_BG_MENU:
				path = sharedImageDir + "bg-menu.png";
				break;

			case IMG_BTN_MENU:
				path = imageDir + "btn-menu.png";
				break;

			case IMG_BTN_MENU_SELECTOR:
				path = imageDir + "btn-menu-selector.png";
				break;

			case IMG_BTN_MENU_SELECTOR_MINI:
				path = imageDir + "icons-selector.png";
				break;

			case IMG_GAME_EGG:
				path = imageDir + "egg.png";
				break;

			case IMG_GAME_EGG_RED:
				path = imageDir + "egg-score.png";
				break;

			case IMG_GAME_BONUS:
				path = imageDir + "bonus.png";
				break;

			case IMG_GAME_SCORE:
				path = imageDir + "score.png";
				break;

			case IMG_GAME_OVER:
				path = imageDir + "rock-game-over.png";
				break;

			case IMG_GAME_LEVEL_BACKGROUND:
				path = imageDir + "background.png";
				break;

			case IMG_GAME_LEVEL_BACKGROUND_SHADOW:
				path = imageDir + "bg-shadow.png";
				break;

			case IMG_FOREST:
				path = sharedImageDir + "forest.png";
				break;

			case IMG_GAME_ROCK1:
				path = imageDir + "rock1.png";
				break;

			case IMG_GAME_ROCK2:
				path = imageDir + "rock2.png";
				break;

			case IMG_GAME_ROCK3:
				path = imageDir + "rock3.png";
				break;

			case IMG_GAME_ROCK4:
				path = imageDir + "rock4.png";
				break;

			case IMG_GAME_ROCK5:
				path = imageDir + "rock5.png";
				break;

			case IMG_GAME_ROCK6:
				path = imageDir + "rock6.png";
				break;

			case IMG_SPLASH:
				path = sharedImageDir + "splash.png";
				break;

			case IMG_LOGO:
				path = imageDir + "logo.png";
				break;

			case IMG_LOGO_GAME:
				path = imageDir + "logo-game.png";
				break;

			case IMG_ROTATE:
				path = imageDir + "rot.png";
				break;

			default:
				break;
		}

		// Checking path first keeps an unmapped id from indexing images. The second test keeps an
		// already loaded image instead of reading it twice.
		if (path == null || images[i] != null)
			return;

		images[i] = readImage(path);
	}


	/**
	 * Loads in the order given. A repeated id costs nothing after the first load, because
	 * loadImage skips filled slots.
	 */
	public static void loadImages(int[] set)
	{
		for (int i = 0; i < set.length; i++)
			loadImage(set[i]);
	}


	/**
	 * Indexes images directly, so each id must lie in 0..27 or an ArrayIndexOutOfBoundsException
	 * is thrown.
	 */
	public static void unloadImages(int[] set)
	{
		for (int i = 0; i < set.length; i++)
			images[set[i]] = null;
	}


	/**
	 * Each case gives the sheet's grid; SPR_DIALOG, for example, is 3 columns by 3 rows, which
	 * makes 9 frames. If readImage fails, createSprite receives null and the slot stays null, so
	 * the next call tries again.
	 */
	public static void loadSprites(int[] set)
	{
		for (int i = 0; i < set.length; i++)
		{
			int id = set[i];

			String path = null;
			int columns = 1;
			int rows = 1;

			switch (id)
			{
				case SPR_LANGS:
					path = imageDir + "language.png";
					columns = 6;
					rows = 1;
					break;

				case SPR_ARROWS:
					path = imageDir + "sipky.png";
					columns = 1;
					rows = 2;
					break;

				case SPR_DIALOG:
					path = imageDir + "dialog.png";
					columns = 3;
					rows = 3;
					break;

				case SPR_ICONS:
					path = imageDir + "icons.png";
					columns = 12;
					rows = 1;
					break;

				case SPR_GAME_HERO:
					path = imageDir + "hero.png";
					columns = 1;
					rows = 2;
					break;

				case SPR_GAME_DINO:
					path = imageDir + "dino.png";
					columns = 1;
					rows = 3;
					break;

				case SPR_GAME_BIRD1:
					path = imageDir + "vtak1.png";
					columns = 1;
					rows = 3;
					break;

				case SPR_GAME_BIRD2:
					path = imageDir + "vtak2.png";
					columns = 1;
					rows = 3;
					break;

				default:
					break;
			}

			// Ids with no path, and slots already filled, are skipped without reading anything.
			if (path == null || sprites[id] != null)
				continue;

			sprites[id] = createSprite(readImage(path), columns, rows);
		}
	}


	/**
	 * Like unloadImages, it indexes directly, so each id must lie in 0..7.
	 */
	public static void unloadSprites(int[] set)
	{
		for (int i = 0; i < set.length; i++)
			sprites[set[i]] = null;
	}

	
	/**
	 * For each id that is not yet loaded, it reads the font image and chooses the glyph widths and
	 * a flags value by the image's pixel height. It then builds a BitmapFont from the image, the
	 * character list, the widths, the flags and the first width. Both fonts use the same
	 * height-driven choice.
	 */
	public static void loadFonts(int[] set)
	{
		for (int i = 0; i < set.length; i++)
		{
			int id = set[i];

			if (fonts[id] != null)
				continue;

			switch (id)
			{
				case Assets.FNT_DEFAULT:
					{
						// If the read fails, the slot stays null and nothing else runs for this
						// id.
						Image image = readImage(imageDir + "fnt.png");

						if (image != null)
						{
							char[] characters =
								{ 
									'A', 'B', 'C', 'D', 
									'E', 'F', 'G', 'H', 
									'I', 'J', 'K', 'L', 
									'M', 'N', 'O', 'P', 
									'Q', 'R', 'S', 'T',
									'U', 'V', 'W', 'X',
									'Y', 'Z',

									'\u00C1', '\u00C0', '\u00C4', '\u00C5', '\u00C2', '\u00C3',
									'\u00C7', '\u010C', '\u010E', '\u00C9', '\u00C8', '\u00CB',
									'\u00CA', '\u011A', '\u00CD', '\u00CC', '\u00CF', '\u00CE',
									'\u013D', '\u0147', '\u00D1', '\u00D3', '\u00D2', '\u00D6',
									'\u00D4', '\u00D5', '\u00DA', '\u00D9', '\u00DC', '\u00DB',
									'\u016E', '\u00DD', '\u0154', '\u0158', '\u015A', '\u0160',
									'\u0164', '\u017D', '\u00DF',

									'$', '#', '&',
									'@', '\\','\u20AC', 
									'(', ')', '%', '\u00B0',

									'+', '=', '\u00F7',	'~', '^', 

									'.', ',', ':', ';',

									 '\'',  '"', '!', '?', '\u00A1', '\u00BF', '_', '-', 
									 '\u0110',
 
									 '0', '1', '2', '3', '4', 
									 '5', '6', '7', '8', '9', ' ' 
								};
							// Widths stays null and flags stays 0 until a height case below fills
							// them.
							short[] widths = null;
							int flags = 0;

							// Glyph widths depend on the font image height
							switch (image.getHeight())
							{
								case 32:
									widths = new short[] { 16, 12, 15, 14, 12 , 11 , 18 , 13 , 8 , 12, 13 , 11 , 17 , 15 , 17 , 11 , 17 , 12 , 13 , 14 , 13 , 16 , 23 , 16 , 14 , 16 , 17 , 18 , 18 , 18 , 18 , 18 , 14 , 15 , 14 , 13 , 12 , 12 , 13 , 12 , 9 , 8 , 10 , 10 , 11 , 14 , 14 , 18 , 18 , 17 , 17 , 18 , 14 , 13 , 14 , 13 , 13 , 14 , 12 , 13 , 12 , 13 , 14 , 15 , 12 , 13 , 17 , 12 , 23 , 9 , 15 , 7 , 6 , 14 , 7 , 10 , 11 , 11 , 13 , 12 , 5 , 5 , 5 , 6 , 7 , 9 , 4 , 11 , 4 , 9 , 12 , 10 , 14 , 14 , 9 , 12 , 11 , 13 , 13 , 12 , 12 , 12 , 11 , 10 };
									flags = 2;
									break;

								case 12:
									widths = new short[] { 5, 5, 5, 5, 5, 5, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
														5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 3, 3, 3, 5,
														5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6,
														5, 5, 4, 4, 5, 3, 5, 5, 5, 6, 5, 1, 1, 1, 1, 2, 4, 1, 5, 1, 5, 5, 5, 6,
														5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3 };
									flags = 1;
									break;

								case 15:
									widths = new short[] { 8, 8, 8, 8, 7, 8, 8, 8, 6, 7, 8, 8, 8, 8, 8, 7,	8, 8, 8, 8, 7, 8, 7, 8,	8, 8, 8, 8, 7, 7, 7, 8, 7, 8, 7, 8, 7, 8, 8, 7,	6, 5, 5, 5, 8, 7, 7, 9, 8, 8, 7, 7, 9, 8, 7, 8,	8, 7, 8, 7, 8, 7, 8, 8, 7, 8, 8, 8, 10, 8, 8, 6,	6, 8, 5, 8, 7, 8, 9, 8, 2, 2, 3, 3, 3, 7, 3, 8,	2, 7, 8, 8, 9, 8, 7, 9, 8, 7, 8, 8, 8, 8, 7, 4 };
									flags = 0;
									break;

								case 24:
									widths = new short[] { 12, 10, 13, 11, 10, 10, 15, 11, 7, 10, 12,	9, 14, 12, 15, 10, 15, 10, 11, 12, 12, 14,	18, 13, 12, 14, 14, 15, 15, 14, 15, 15, 12,	12, 12, 10, 10, 10, 10, 10, 7, 8, 8, 9, 9,	12, 12, 14, 15, 15, 15, 15, 11, 11, 12,	12, 11, 12, 10, 10, 11, 11, 12, 13, 10,	11, 14, 11, 20, 8, 14, 7, 6, 12, 5, 9, 9,	9, 10, 11, 5, 4, 4, 5, 7, 7, 4, 9, 4, 7,	11, 8, 12, 12, 7, 10, 9, 10, 10, 10, 11, 10, 9, 8 };
									flags = 1;
									break;

								case 18:
									widths = new short[] { 10, 8, 9, 9, 8, 8, 11, 9, 6, 8, 9,
														7, 11, 10, 11, 8, 12, 9, 9, 9, 10, 11, 15, 11, 11, 10,
														12, 11, 12, 12, 12, 11, 10, 10, 9, 8, 8, 8, 8, 9, 6, 6,
														7, 7, 7, 10, 10, 13, 12, 12, 12, 12, 9, 10,
														9, 9, 9, 10, 8, 8, 8, 8, 9, 10, 8, 9, 12, 8, 15,
														7, 10, 5, 5, 10, 4, 7, 7, 8, 9, 8, 4, 4, 4, 4, 6, 6,
														4, 8, 4, 6, 8, 7, 9, 10, 6, 8, 8, 9, 9, 8, 8, 8, 7, 6 };
									flags = 0;
									break;

								default:
									break;
							}

							// The last argument is the first entry of the chosen widths. For a
							// 12-pixel image that is 5.
							fonts[id] = new BitmapFont(image, characters, widths, flags, widths[0]);
						}
					}
					break;

				case Assets.FNT_DIGITS:
					{
						// Same pattern as the default font, but with the ten digits and a space.
						Image image = readImage(imageDir + "fnt_numbers.png");

						if (image != null)
						{
							char[] characters =
								{
									'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
									' '
								};
							short[] widths = null;
							int flags = 0;

							// Handled heights are 20, 34, 13, 46, 39, 30 and 11 pixels. For a
							// 20-pixel image, for example, flags is 2 and the first width is 16.
							switch (image.getHeight())
							{
								case 20:
									widths = new short[] { 16, 11, 14, 13, 14, 15, 14, 15, 14, 13, 9 };
									flags = 2;
									break;
									
								case 34:
									widths = new short[] { 27, 17, 25, 22, 24, 25, 24, 26, 23, 23, 15 };
									flags = 3;
									break;

								case 13:
									widths = new short[] { 10, 9, 10, 9, 9, 11, 11, 10, 10, 9, 7 };
									flags = 1;
									break;

								case 46:
									widths = new short[] { 34, 22, 32, 28, 31, 32, 30, 33, 29, 29, 19 };
									flags = 4;
									break;

								case 39:
									widths = new short[] { 29, 19, 26, 24, 26, 28, 25, 28, 24, 25, 17 };
									flags = 3;
									break;

								case 30:
									widths = new short[] { 24, 15, 22, 19, 22, 22, 21, 23, 20, 20, 12 };
									flags = 3;
									break;

								case 11:
									widths = new short[] { 8, 8, 8, 8, 8, 9, 8, 9, 9, 7, 5 };
									flags = 0;
									break;

								default:
									break;
							}

							fonts[id] = new BitmapFont(image, characters, widths, flags, widths[0]);
						}
					}


					break;

				default:
					break;
			}
		}
	}


	/**
	 * Stays "/" until setLanguage is called, so loadTexts before then reads "/m.csr".
	 */
	private static String langDir = "/";

	public static String language = "";
	
	
	/**
	 * For example, "en" sets langDir to "/lang/en/". The value is used as given, with no check.
	 */
	public static void setLanguage(String lang)
	{
		language = lang;
		langDir = "/lang/" + lang + "/";
	}


	/**
	 * Single slot, filled by loadTexts.
	 */
	public static ResourceStrings[] texts = new ResourceStrings[1];


	/**
	 * Unlike the other loaders, it has no already-loaded check, so each call builds a new
	 * ResourceStrings from the current langDir and replaces texts[0].
	 */
	public static void loadTexts(int i)
	{
		String path = langDir + "m.csr";

		texts[0] = new ResourceStrings(MidletHolder.instance, path);
	}

}
