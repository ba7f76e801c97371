/* Stand-in for kpbird's image effect library's ImageFilters (com.kpbird.imageeffect): only the effects this project calls, computed on the bitmap's pixels. */
package com.kpbird.imageeffect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;
import java.util.function.IntUnaryOperator;

/**
 * Pixel effects. Each returns a new ARGB_8888 bitmap of the same size and leaves the source as
 * it is; the alpha of every pixel is kept.
 */
public class ImageFilters {

    private static final Random RANDOM = new Random();

    // ---------------------------------------------------------------- convolutions (3x3)

    public Bitmap applyGaussianBlurEffect(Bitmap src) {
        return convolve(src, new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
    }

    /** Average of the neighbours, with the pixel itself weighted value times. */
    public Bitmap applySmoothEffect(Bitmap src, int value) {
        return convolve(src, new int[]{1, 1, 1, 1, value, 1, 1, 1, 1}, value + 8, 0);
    }

    /** Lit from the bottom right: edges stand out while the colours stay. */
    public Bitmap applyEmbossEffect(Bitmap src) {
        return convolve(src, new int[]{-1, -1, 0, -1, 1, 1, 0, 1, 1}, 1, 0);
    }

    /** Edges cut into a mid-grey plate. */
    public Bitmap applyEngraveEffect(Bitmap src) {
        return convolve(src, new int[]{-2, 0, 0, 0, 2, 0, 0, 0, 0}, 1, 128);
    }

    /** Sharpens by removing the mean of the neighbours. */
    public Bitmap applyMeanRemovalEffect(Bitmap src) {
        return convolve(src, new int[]{-1, -1, -1, -1, 9, -1, -1, -1, -1}, 1, 0);
    }

    // ---------------------------------------------------------------- per channel

    /** Keeps each channel in the share level/255 (255, 0, 0 keeps only red). */
    public Bitmap applyColorFilterEffect(Bitmap src, int red, int green, int blue) {
        return mapChannels(src, scaleTable(red / 255.0), scaleTable(green / 255.0), scaleTable(blue / 255.0));
    }

    /** Rounds each channel to a multiple of bitOffset. */
    public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++)
            table[c] = clamp(Math.round((double) c / bitOffset) * bitOffset);
        return mapChannels(src, table, table, table);
    }

    /** Adds value to each channel. */
    public Bitmap applyBrightnessEffect(Bitmap src, int value) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++)
            table[c] = clamp(c + value);
        return mapChannels(src, table, table, table);
    }

    /** Gamma correction per channel: out = 255 * (in / 255) ^ (1 / gamma). */
    public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
        return mapChannels(src, gammaTable(red), gammaTable(green), gammaTable(blue));
    }

    /** Stretches the channels away from the middle by ((100 + value) / 100)^2. */
    public Bitmap applyContrastEffect(Bitmap src, double value) {
        double contrast = Math.pow((100 + value) / 100, 2);
        int[] table = new int[256];
        for (int c = 0; c < 256; c++)
            table[c] = clamp(((c / 255.0 - 0.5) * contrast + 0.5) * 255);
        return mapChannels(src, table, table, table);
    }

    public Bitmap applyInvertEffect(Bitmap src) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++)
            table[c] = 255 - c;
        return mapChannels(src, table, table, table);
    }

    /** Raises one channel (type 1 red, 2 green, 3 blue) by percent. */
    public Bitmap applyBoostEffect(Bitmap src, int type, double percent) {
        int[] identity = scaleTable(1);
        int[] boost = scaleTable(1 + percent / 100);
        return mapChannels(src, type == 1 ? boost : identity, type == 2 ? boost : identity,
                type == 3 ? boost : identity);
    }

    // ---------------------------------------------------------------- per pixel

    public Bitmap applyGreyscaleEffect(Bitmap src) {
        return mapPixels(src, color -> {
            int grey = clamp(luminance(color));
            return Color.argb(Color.alpha(color), grey, grey, grey);
        });
    }

    /** Black and white: pixels darker than mid grey become black, the others white. */
    public Bitmap applyBlackFilter(Bitmap src) {
        return mapPixels(src, color -> {
            int c = luminance(color) < 128 ? 0 : 255;
            return Color.argb(Color.alpha(color), c, c, c);
        });
    }

    /** Scales the distance of each channel from the pixel's grey by 1 + level. */
    public Bitmap applySaturationFilter(Bitmap src, int level) {
        double factor = 1 + level;
        return mapPixels(src, color -> {
            double grey = luminance(color);
            return Color.argb(Color.alpha(color),
                    clamp(grey + (Color.red(color) - grey) * factor),
                    clamp(grey + (Color.green(color) - grey) * factor),
                    clamp(grey + (Color.blue(color) - grey) * factor));
        });
    }

    /** Turns the hues around the colour wheel by level sixths (level 2: red becomes green). */
    public Bitmap applyHueFilter(Bitmap src, int level) {
        double angle = Math.toRadians(level * 60);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // Rotation about the grey axis (1, 1, 1).
        double a = cos + (1 - cos) / 3;
        double b = (1 - cos) / 3 - Math.sqrt(1 / 3.0) * sin;
        double c = (1 - cos) / 3 + Math.sqrt(1 / 3.0) * sin;
        return mapPixels(src, color -> {
            int r = Color.red(color);
            int g = Color.green(color);
            int bl = Color.blue(color);
            return Color.argb(Color.alpha(color),
                    clamp(a * r + b * g + c * bl),
                    clamp(c * r + a * g + b * bl),
                    clamp(b * r + c * g + a * bl));
        });
    }

    /** Noise: every pixel gets a random lift or drop of up to 64 on all its channels. */
    public Bitmap applyFleaEffect(Bitmap src) {
        return mapPixels(src, color -> {
            int noise = RANDOM.nextInt(129) - 64;
            return Color.argb(Color.alpha(color), clamp(Color.red(color) + noise),
                    clamp(Color.green(color) + noise), clamp(Color.blue(color) + noise));
        });
    }

    /**
     * Toning: the grey of each pixel times the tone (red, green, blue), with depth added to
     * lift the shadows.
     */
    public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        return mapPixels(src, color -> {
            double grey = luminance(color);
            return Color.argb(Color.alpha(color), clamp(grey * red + depth),
                    clamp(grey * green + depth), clamp(grey * blue + depth));
        });
    }

    /** Multiplies each pixel by shadingColor, as light through a coloured glass. */
    public Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
        return mapChannels(src, scaleTable(Color.red(shadingColor) / 255.0),
                scaleTable(Color.green(shadingColor) / 255.0), scaleTable(Color.blue(shadingColor) / 255.0));
    }

    /**
     * Tints half way towards the colour at degree on the colour wheel (0 red, 120 green,
     * 240 blue), keeping each pixel's brightness.
     */
    public Bitmap applyTintEffect(Bitmap src, int degree) {
        int tint = hueColor(degree);
        return mapPixels(src, color -> {
            double grey = luminance(color) / 255;
            return Color.argb(Color.alpha(color),
                    clamp((Color.red(color) + Color.red(tint) * grey) / 2),
                    clamp((Color.green(color) + Color.green(tint) * grey) / 2),
                    clamp((Color.blue(color) + Color.blue(tint) * grey) / 2));
        });
    }

    // ---------------------------------------------------------------- helpers

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static double luminance(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
    }

    /** The fully saturated, full brightness colour at degree on the colour wheel. */
    private static int hueColor(int degree) {
        double h = (((degree % 360) + 360) % 360) / 60.0;
        int rising = clamp((h - Math.floor(h)) * 255);
        int falling = 255 - rising;
        switch ((int) h) {
            case 0: return Color.rgb(255, rising, 0);
            case 1: return Color.rgb(falling, 255, 0);
            case 2: return Color.rgb(0, 255, rising);
            case 3: return Color.rgb(0, falling, 255);
            case 4: return Color.rgb(rising, 0, 255);
            default: return Color.rgb(255, 0, falling);
        }
    }

    private static int[] scaleTable(double factor) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++)
            table[c] = clamp(c * factor);
        return table;
    }

    private static int[] gammaTable(double gamma) {
        int[] table = new int[256];
        for (int c = 0; c < 256; c++)
            table[c] = clamp(255 * Math.pow(c / 255.0, 1 / gamma));
        return table;
    }

    private static int[] readPixels(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    private static Bitmap toBitmap(int[] pixels, int w, int h) {
        Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        dest.setPixels(pixels, 0, w, 0, 0, w, h);
        return dest;
    }

    private static Bitmap mapPixels(Bitmap src, IntUnaryOperator effect) {
        int[] pixels = readPixels(src);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = effect.applyAsInt(pixels[i]);
        return toBitmap(pixels, src.getWidth(), src.getHeight());
    }

    private static Bitmap mapChannels(Bitmap src, int[] red, int[] green, int[] blue) {
        return mapPixels(src, color -> Color.argb(Color.alpha(color),
                red[Color.red(color)], green[Color.green(color)], blue[Color.blue(color)]));
    }

    /**
     * 3x3 convolution: each channel is the kernel-weighted sum of the pixel and its neighbours
     * (edge pixels repeat past the border), divided by divisor, plus offset.
     */
    private static Bitmap convolve(Bitmap src, int[] kernel, int divisor, int offset) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = readPixels(src);
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int yy = Math.max(0, Math.min(h - 1, y + dy));
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = Math.max(0, Math.min(w - 1, x + dx));
                        int color = in[yy * w + xx];
                        int k = kernel[(dy + 1) * 3 + dx + 1];
                        r += k * Color.red(color);
                        g += k * Color.green(color);
                        b += k * Color.blue(color);
                    }
                }
                out[y * w + x] = Color.argb(Color.alpha(in[y * w + x]), clamp((double) r / divisor + offset),
                        clamp((double) g / divisor + offset), clamp((double) b / divisor + offset));
            }
        }
        return toBitmap(out, w, h);
    }
}
