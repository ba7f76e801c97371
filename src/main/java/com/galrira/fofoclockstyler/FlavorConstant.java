/*
 * Holds static lookup data for supported watch models. ALL_WEARABLE_MODELS gives one row of seven
 * ints per model, led by a model-name string resource. SUB_MODEL_IMAGES, filled once in a static
 * initializer, maps some of those same string resources to lists of alternative device images.
 */
package com.galrira.fofoclockstyler;

import java.util.ArrayList;
import java.util.HashMap;

public class FlavorConstant {
    // 안드로이드 웨어 모델명, 모델이미지, 모양(0=round, 4=square), image w, h, textsize, textdegree
    public static final int[][] ALL_WEARABLE_MODELS = {
            { R.string.build_model_asus_zenwatch, R.drawable.aw_asus_zenwatch, 4, 320, 320, 49, 207 },
            { R.string.build_model_lge_g_watch, R.drawable.lg_g_watch_black, 4, 280, 280, 32, 178 },
            { R.string.build_model_lge_g_watch_r, R.drawable.aw_lg_g_watch_r, 0, 320, 320, 58, 160 },
            { R.string.build_model_lge_g_watch_urbane, R.drawable.lg_g_watch_urbane_silver, 0, 320, 320, 74, 207 },
            { R.string.build_model_motorolar_moto_360, R.drawable.motorolar_moto360_black, 0, 320, 320, 18, 116 },
            { R.string.build_model_samsung_gear_live, R.drawable.samsung_gear_live_black, 4, 320, 320, 44, 234 },
            { R.string.build_model_sony_smartwatch_3, R.drawable.sony_smartwatch3_black, 4, 320, 320, 62, 190 },
            { R.string.build_model_huawei_watch, R.drawable.huawei_watch, 0, 400, 400, 39, 153 },
            { R.string.build_model_not_found, R.drawable.unknown_watch, 4, 320, 320, 45, 211 }
    };

    /**
     * Keyed by the model-name string resource from column 0 of the table; in each list the first
     * drawable is the one that model's table row uses in column 1. Only five models have entries,
     * so get returns null for the rest, e.g. the Huawei and G Watch R rows.
     */
    public static final HashMap<Integer, ArrayList<Integer>> SUB_MODEL_IMAGES;
    static {
        SUB_MODEL_IMAGES = new HashMap<>();

        ArrayList<Integer> modelIds = new ArrayList<>();

        modelIds.add(R.drawable.lg_g_watch_urbane_silver);
        modelIds.add(R.drawable.lg_g_watch_urbane_gold);
        SUB_MODEL_IMAGES.put(R.string.build_model_lge_g_watch_urbane, modelIds);

        // A fresh list is created for each model so the map values do not end up as one shared
        // list.
        modelIds = new ArrayList<>();
        modelIds.add(R.drawable.lg_g_watch_black);
        modelIds.add(R.drawable.lg_g_watch_white);
        SUB_MODEL_IMAGES.put(R.string.build_model_lge_g_watch, modelIds);

        modelIds = new ArrayList<>();
        modelIds.add(R.drawable.samsung_gear_live_black);
        modelIds.add(R.drawable.samsung_gear_live_wine);
        SUB_MODEL_IMAGES.put(R.string.build_model_samsung_gear_live, modelIds);

        modelIds = new ArrayList<>();
        modelIds.add(R.drawable.motorolar_moto360_black);
        modelIds.add(R.drawable.motorolar_moto360_grey);
        SUB_MODEL_IMAGES.put(R.string.build_model_motorolar_moto_360, modelIds);

        modelIds = new ArrayList<>();
        modelIds.add(R.drawable.sony_smartwatch3_black);
        modelIds.add(R.drawable.sony_smartwatch3_white);
        modelIds.add(R.drawable.sony_smartwatch3_silver);
        modelIds.add(R.drawable.sony_smartwatch3_lime);
        SUB_MODEL_IMAGES.put(R.string.build_model_sony_smartwatch_3, modelIds);
    }
}
