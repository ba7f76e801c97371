/*
 * Static tables and storage paths whose entries line up by index across arrays. A category number
 * picks the row of CATEGORY_RES_IDS, SAMPLE_RES_IDS and RULES[0], and is also the outer index of
 * RULES, whose slot 0 holds the block-name lists; RULES[0][0] is empty, like the trash's samples.
 * Every RULES[c][d] has four block numbers, each listed in RULES[0][c]: category 2, digit 5 gives
 * {0, 2, 0, 1} (binary 0101), and category 4, digit 6 gives {0, 0, 1, 2} (1×4 + 2). DIGITS pairs
 * stay in columns 0-1 and rows 0-3, with four pairs (digit 1) up to eight (digit 8).
 */
package com.galrira.fofoclockstyler;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

/**
 * Paths, resource tables and block rules shared by the phone app and the watch face.
 */
public class Constant {
    /** Root folder of the app on external storage. The other folders are its direct children. */
    public static final String APP_ROOT_PATH = Environment.getExternalStorageDirectory() + "/FoFoClock";
    /**
     * APP_ROOT_PATH and the paths built from it are computed once, when Constant is first loaded,
     * so they keep the external storage directory read at that moment. Each one joins the root, a
     * "/" and a fixed child name, with no trailing slash.
     */
    public static final String WAV_PATH = APP_ROOT_PATH + "/wav";
    public static final String TMP_PATH = APP_ROOT_PATH + "/tmp";
    public static final String APP_ICON_PATH = APP_ROOT_PATH + "/icon";
    /**
     * Unlike the two folders above it, this names a file, apps.txt, that lies directly in the root
     * folder.
     */
    public static final String APPS_LIST_TXT = APP_ROOT_PATH + "/apps.txt";

    /**
     * A bare file name with no folder part, not joined to APP_ROOT_PATH as the paths above are.
     */
    public static final String DB_NAME = "fofoclock.db";

    /** One title and one colour per tab, in page order. */
    public static final int[] TAB_TITLES = {
            R.string.tab_title_category, R.string.tab_title_style, R.string.tab_title_action,
            R.string.tab_title_background, R.string.tab_title_block
    };
    /**
     * Entry i is the colour of the tab titled TAB_TITLES[i]. Both arrays hold five entries, so a
     * tab added to one needs an entry at the same index in the other.
     */
    public static final int[] TAB_COLOR_RES_IDS = {
            R.color.tab_color_category, R.color.tab_color_style, R.color.tab_color_action,
            R.color.tab_color_background, R.color.tab_color_block
    };

    /** [category]{title string, image drawable, CardView id}. Row 0 is the trash. */
    public static final int[][] CATEGORY_RES_IDS = {
            { R.string.category_title_0, R.drawable.category_0, R.id.card_category_0 },
            { R.string.category_title_1, R.drawable.category_1, R.id.card_category_1 },
            { R.string.category_title_2, R.drawable.category_2, R.id.card_category_2 },
            { R.string.category_title_3, R.drawable.category_3, R.id.card_category_3 },
            { R.string.category_title_4, R.drawable.category_4, R.id.card_category_4 }
    };

    /** [category][j]{number of assets/style<n>.json, sample drawable}. The trash has none. */
    public static final int[][][] SAMPLE_RES_IDS = {
            {},
            { { 11, R.drawable.sample_11 }, { 12, R.drawable.sample_12 } },
            { { 21, R.drawable.sample_21 } },
            { { 31, R.drawable.sample_31 } },
            { { 41, R.drawable.sample_41 } }
    };

    /**
     * RULES[0][category] lists the block names of the category, the background 100 last.
     * RULES[category][digit] lists the blocks of that digit's column, top to bottom.
     * Category 1 uses only 0, 1, 5 and 6, the blocks the watch has bundled.
     */
    public static final int[][][] RULES = {
            {
                    {},
                    { 0, 1, 5, 6, 100 },
                    { 0, 1, 2, 3, 100 },
                    { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 100 },
                    { 0, 1, 2, 3, 100 }
            },
            // 0-4: that many 1s from the bottom; 5-9: that many 6s (less 5) under 5s
            {
                    { 0, 0, 0, 0 }, { 0, 0, 0, 1 }, { 0, 0, 1, 1 }, { 0, 1, 1, 1 }, { 1, 1, 1, 1 },
                    { 5, 5, 5, 5 }, { 5, 5, 5, 6 }, { 5, 5, 6, 6 }, { 5, 6, 6, 6 }, { 6, 6, 6, 6 }
            },
            // binary 8-4-2-1, a set bit shows block 1, 2, 3, 1 by row
            {
                    { 0, 0, 0, 0 }, { 0, 0, 0, 1 }, { 0, 0, 3, 0 }, { 0, 0, 3, 1 }, { 0, 2, 0, 0 },
                    { 0, 2, 0, 1 }, { 0, 2, 3, 0 }, { 0, 2, 3, 1 }, { 1, 0, 0, 0 }, { 1, 0, 0, 1 }
            },
            // one block per digit
            {
                    { 0, 0, 0, 0 }, { 1, 1, 1, 1 }, { 2, 2, 2, 2 }, { 3, 3, 3, 3 }, { 4, 4, 4, 4 },
                    { 5, 5, 5, 5 }, { 6, 6, 6, 6 }, { 7, 7, 7, 7 }, { 8, 8, 8, 8 }, { 9, 9, 9, 9 }
            },
            // base 4 (the face reads a category from files only with at least 4 blocks)
            {
                    { 0, 0, 0, 0 }, { 0, 0, 0, 1 }, { 0, 0, 0, 2 }, { 0, 0, 0, 3 }, { 0, 0, 1, 0 },
                    { 0, 0, 1, 1 }, { 0, 0, 1, 2 }, { 0, 0, 1, 3 }, { 0, 0, 2, 0 }, { 0, 0, 2, 1 }
            }
    };

    /** One row per page of the clock voice dialog: {tab title}. */
    public static final int[][] CLOCK_VOICE = {
            { R.string.clock_voice_title_0 }, { R.string.clock_voice_title_1 },
            { R.string.clock_voice_title_2 }, { R.string.clock_voice_title_3 },
            { R.string.clock_voice_title_4 }, { R.string.clock_voice_title_5 },
            { R.string.clock_voice_title_6 }, { R.string.clock_voice_title_7 }
    };
    /** One row per page of the 10-minute voice dialog: {tab title}. */
    public static final int[][] CLOCK_10_VOICE = {
            { R.string.clock_10_voice_title_0 }, { R.string.clock_10_voice_title_1 },
            { R.string.clock_10_voice_title_2 }, { R.string.clock_10_voice_title_3 },
            { R.string.clock_10_voice_title_4 }, { R.string.clock_10_voice_title_5 },
            { R.string.clock_10_voice_title_6 }, { R.string.clock_10_voice_title_7 }
    };

    /** Thumbnail asset names (assets/drawable/<name>.jpg), one per child of Tab4's filter pane. */
    public static final String[] FILTERS = {
            "effect_none", "effect_gaussian_blue", "effect_smooth", "effect_color_red",
            "effect_color_green", "effect_color_blue", "effect_color_depth_32", "effect_color_depth_64",
            "effect_brightness", "effect_saturation", "effect_gamma", "effect_contrast",
            "effect_invert", "effect_hue", "effect_flea", "effect_boost_1", "effect_boost_2",
            "effect_boost_3", "effect_sepia", "effect_sepia_green", "effect_sepia_blue",
            "effect_grayscale", "effect_black", "effect_sheding_green", "effect_sheding_cyan",
            "effect_tint", "effect_emboss", "effect_engrave", "effect_mean_remove"
    };

    /** The one XOR mode of hole layers; Layer.getXor() hands out this instance. */
    public static final PorterDuffXfermode XOR_MODE = new PorterDuffXfermode(PorterDuff.Mode.XOR);

    /**
     * One entry per digit 0-9. Each pair is {column, row} inside that digit's 2x4 half, listed in
     * draw order.
     */
    public static final int DIGITS[][][] = new int[][][] {
            {
                    {
                            0, 2
                    },
                    {
                            1, 2
                    },
                    {
                            1, 3
                    },
                    {
                            0, 3
                    }
            },
            {
                    {
                            1, 0
                    },
                    {
                            1, 1
                    },
                    {
                            1, 2
                    },
                    {
                            1, 3
                    }
            },
            {
                    {
                            0, 0
                    },
                    {
                            1, 0
                    },
                    {
                            1, 1
                    },
                    {
                            0, 2
                    },
                    {
                            0, 3
                    },
                    {
                            1, 3
                    }
            },
            {
                    {
                            0, 0
                    },
                    {
                            1, 0
                    },
                    {
                            1, 1
                    },
                    {
                            1, 2
                    },
                    {
                            1, 3
                    },
                    {
                            0, 3
                    }
            },
            {
                    {
                            0, 0
                    },
                    {
                            0, 1
                    },
                    {
                            0, 2
                    },
                    {
                            1, 2
                    },
                    {
                            1, 3
                    }
            },
            {
                    {
                            1, 0
                    },
                    {
                            0, 0
                    },
                    {
                            0, 1
                    },
                    {
                            1, 2
                    },
                    {
                            1, 3
                    },
                    {
                            0, 3
                    }
            },
            {
                    {
                            0, 0
                    },
                    {
                            0, 1
                    },
                    {
                            0, 2
                    },
                    {
                            0, 3
                    },
                    {
                            1, 3
                    },
                    {
                            1, 2
                    }
            },
            {
                    {
                            0, 0
                    },
                    {
                            1, 0
                    },
                    {
                            1, 1
                    },
                    {
                            1, 2
                    },
                    {
                            1, 3
                    }
            },
            {
                    {
                            0, 1
                    },
                    {
                            0, 0
                    },
                    {
                            1, 0
                    },
                    {
                            1, 1
                    },
                    {
                            0, 2
                    },
                    {
                            0, 3
                    },
                    {
                            1, 3
                    },
                    {
                            1, 2
                    }
            },
            {
                    {
                            0, 1
                    },
                    {
                            0, 0
                    },
                    {
                            1, 0
                    },
                    {
                            1, 1
                    },
                    {
                            1, 2
                    },
                    {
                            1, 3
                    }
            }
    };
}
