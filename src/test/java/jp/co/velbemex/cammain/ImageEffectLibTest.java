/*
 * Runs ImageEffectLib directly on pixel arrays, with no Android runner. apply runs a single effect
 * over a 20x10 picture split into two colours. Each check compares chosen pixels against the rule
 * of that effect. The other tests decode a tiny NV21 frame and check that wrong sizes come back as
 * negative results.
 */
package jp.co.velbemex.cammain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ImageEffectLibTest {

    static final int W = 20;
    static final int H = 10;

    /** Left half dark red, right half light blue. */
    static int[] picture() {
        int[] px = new int[W * H];
        for (int i = 0; i < px.length; i++) {
            // The column is i % 20: i = 62 is column 2 (0x80, 0x20, 0x10), and i = 77 is column 17
            // (0x60, 0xa0, 0xf0).
            px[i] = (i % W < W / 2) ? 0xff802010 : 0xff60a0f0;
        }
        return px;
    }

    static int[] apply(int... effect) {
        int[] dst = new int[W * H];
        int[] param = new int[effect.length + 1];
        // The effect values are copied in after a leading 1. Each call passes an effect type, a
        // count n and then n values, such as HSV, 3, then 0, -100, 0.
        param[0] = 1;
        System.arraycopy(effect, 0, param, 1, effect.length);
        // 0 is the success result; bad sizes give a negative one, as badSizesAreRefused shows.
        assertEquals(0, new ImageEffectLib().executeEffectForfile(dst, picture(), W, H, W, H, param, 1));
        return dst;
    }

    static int r(int c) { return (c >> 16) & 0xff; }
    static int g(int c) { return (c >> 8) & 0xff; }
    static int b(int c) { return c & 0xff; }

    @Test
    public void eachEffectChangesPixelsByItsRule() {
        int[] src = picture();
        int dark = 3 * W + 2;     // inside the left half
        int light = 3 * W + 17;   // inside the right half
        int edge = 3 * W + W / 2; // first pixel of the right half

        // Type 0 with no values leaves every pixel as it was.
        assertArrayEquals(src, apply(0, 0));

        int[] hsv = apply(EffectData.EFFECTTYPE_HSV, 3, 0, -100, 0);
        assertEquals(r(hsv[dark]), g(hsv[dark]));
        assertEquals(r(hsv[dark]), b(hsv[dark]));
        // With all saturation removed, the grey keeps 0x80, the largest channel of 0x802010.
        assertEquals(0x80, r(hsv[dark]));

        int[] mosaic = apply(EffectData.EFFECTTYPE_MOSAIC, 1, 10000);
        // A mosaic block of 10000 spans both halves, so the first and last pixels of row 0 share
        // one colour, which is no longer the left half's.
        assertEquals(mosaic[0], mosaic[W - 1]);
        assertNotEquals(src[0], mosaic[0]);

        int[] sepia = apply(EffectData.EFFECTTYPE_SEPIA, 0);
        assertTrue(r(sepia[light]) > g(sepia[light]) && g(sepia[light]) > b(sepia[light]));

        int[] mono = apply(EffectData.EFFECTTYPE_MONO, 0);
        assertEquals(r(mono[light]), b(mono[light]));
        assertTrue(r(mono[light]) > r(mono[dark]));

        int[] twoColour = apply(EffectData.EFFECTTYPE_2COLOR, 1, 100);
        // At threshold 100 the dark half turns black and the light half white.
        assertEquals(0xff000000, twoColour[dark]);
        assertEquals(0xffffffff, twoColour[light]);

        int[] wave = apply(EffectData.EFFECTTYPE_WAVE_CIRCLE, 3, 2500, 5000, 2000);
        assertFalse(java.util.Arrays.equals(src, wave));
        // The wave moves some pixels but leaves row 3, column 2 as it was.
        assertEquals(src[dark], wave[dark]);

        int[] sharp = apply(EffectData.EFFECTTYPE_SHARP, 0);
        assertEquals(src[dark], sharp[dark]);
        // Flat areas stay as they are; at column 10, where the colours meet, sharpening lowers red
        // or raises blue.
        assertTrue(r(sharp[edge]) < r(src[edge]) || b(sharp[edge]) > b(src[edge]));

        int[] emboss = apply(EffectData.EFFECTTYPE_EMBOS, 0);
        // A flat area embosses to mid grey 0x808080, and the boundary does not.
        assertEquals(0xff808080, emboss[dark]);
        assertNotEquals(0xff808080, emboss[edge]);

        int[] miniature = apply(EffectData.EFFECTTYPE_MINITUA, 2, 0, 2000);
        // The middle of row 5 stays sharp while the top row changes.
        assertEquals(src[5 * W + W / 2], miniature[5 * W + W / 2]);
        assertNotEquals(src[W / 2], miniature[W / 2]);

        int[] rotation = apply(EffectData.EFFECTTYPE_ROTATION, 1, 180);
        // A 180-degree turn sends row 3, column 17 to row 6, column 2, index 122.
        assertEquals(src[light], rotation[(H - 1 - 3) * W + (W - 1 - 17)]);

        int[] blur = apply(EffectData.EFFECTTYPE_BOKE, 1, 2);
        // With a radius of 2, column 0 of row 3 is far from the boundary and stays as it was,
        // while the boundary pixel is mixed.
        assertEquals(src[dark], blur[3 * W]);
        assertNotEquals(src[edge], blur[edge]);
    }

    @Test
    public void nv21DecodesToTheFramesColours() {
        // Y, then V,U for each 2x2 block: pure red is Y 82, U 90, V 240
        byte[] frame = new byte[4 * 2 * 3 / 2];
        // A 4x2 frame has 8 Y bytes, then 4 chroma bytes, one V,U pair for each 2x2 block.
        java.util.Arrays.fill(frame, 0, 8, (byte) 82);
        frame[8] = (byte) 240;
        frame[9] = (byte) 90;
        frame[10] = (byte) 128;
        frame[11] = (byte) 128;
        // Columns 2 and 3 of both rows get Y 235 with neutral chroma 128, 128, so the right block
        // is white and the left block red.
        java.util.Arrays.fill(frame, 2, 4, (byte) 235);
        java.util.Arrays.fill(frame, 6, 8, (byte) 235);
        int[] dst = new int[4 * 2];
        // A null param decodes the frame with no effect.
        assertEquals(0, new ImageEffectLib().executeEffect(dst, frame, 4, 2, 4, 2, null, 1));
        assertTrue(r(dst[0]) > 240 && g(dst[0]) < 15 && b(dst[0]) < 15);
        assertTrue(r(dst[3]) > 250 && g(dst[3]) > 250 && b(dst[3]) > 250);
    }

    @Test
    public void badSizesAreRefused() {
        ImageEffectLib lib = new ImageEffectLib();
        // A dst of 10 is short of 20*10 = 200 pixels, 10 bytes are short of the NV21 size
        // 20*10*3/2 = 300, and a width of 0 is refused.
        assertTrue(lib.executeEffectForfile(new int[10], picture(), W, H, W, H, null, 1) < 0);
        assertTrue(lib.executeEffect(new int[W * H], new byte[10], W, H, W, H, null, 1) < 0);
        assertTrue(lib.executeEffect(new int[W * H], new byte[W * H * 2], 0, H, W, H, null, 1) < 0);
    }
}
