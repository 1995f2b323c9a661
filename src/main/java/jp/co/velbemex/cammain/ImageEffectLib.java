/*
 * Runs a preset's effect chain either on a camera frame or on a decoded picture. executeEffect
 * takes NV21 bytes, converts them to ARGB and joins executeEffectForfile's path into
 * execute_resize_effect. That method scales to the destination and applies the effects listed in
 * the packed parameter array, in order. Each effect reads a copy of the current pixels, so earlier
 * effects feed later ones. Effects defined on the shown picture map coordinates back through
 * shown(), and rgb() clamps channels to 0..255 with opaque alpha.
 */
package jp.co.velbemex.cammain;

/**
 * Decodes, scales and applies a preset's effect chain to pixels. Effect coordinates and sizes are
 * in 1/PARAMRANG_EMAX of the picture as it is shown, which is the source turned by orientation
 * (0: +90, 1: 0, 2: -90, 3: 180).
 */
public class ImageEffectLib {

	/**
	 * Serialised on this object, so concurrent frames do not run together. Any exception,
	 * including a null destination or source array, gives -1.
	 */
	public int executeEffect(int[] imagedst, byte[] imagesrc,
			int width_src, int height_src,
			int width_dst, int height_dst,
			int[] effectParam, int orientation) {
		int ret = -1;

		try {
			synchronized (this) {
				ret = execute_dec_resize_effect(
						imagedst, imagedst.length,
						width_dst, height_dst,
						imagesrc, imagesrc.length,
						width_src, height_src,
						effectParam,
						(effectParam == null ? 0 : effectParam.length),
						orientation);
			}
		} catch (Exception e) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * Returns 0 without any pixel work if either array is null, and -1 if the call throws.
	 * Unlike executeEffect it is not synchronized.
	 */
	public int executeEffectForfile(int[] imagedst, int[] imagesrc,
			int width_src, int height_src,
			int width_dst, int height_dst,
			int[] effectParam, int orientation) {
		int ret = 0;
		
		if (imagedst != null && imagesrc != null) {
			ret = -1;
			try {
				ret = execute_resize_effect(
						   imagedst, imagedst.length,
						   width_dst, height_dst,
						   imagesrc, imagesrc.length,
						   width_src, height_src,
						   effectParam,
						   (effectParam == null ? 0 : effectParam.length),
						   orientation);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	private int execute_dec_resize_effect(
			int[] imagedst, int imagedstLength,
			int widthDst, int heightDst,
			byte[] imagesrc, int imagesrcLength,
			int widthSrc, int heightSrc,
			int[] effectParam, int effectParamLength,
			int orientation) {
		// The source must hold a full NV21 frame: width*height bytes of luma plus half as many
		// again; e.g. 640 by 480 needs 460800 bytes.
		if (widthSrc <= 0 || heightSrc <= 0 || imagesrcLength < widthSrc * heightSrc * 3 / 2) {
			return -1;
		}
		// NV21: a Y plane, then one V,U pair for each 2x2 block
		int[] argb = new int[widthSrc * heightSrc];
		int frame = widthSrc * heightSrc;
		for (int y = 0; y < heightSrc; y++) {
			// Each chroma row serves two luma rows, so pixel row y reads chroma row y/2. x & ~1
			// picks the pair of the even column, so neighbouring pixels share it.
			int uv = frame + (y >> 1) * widthSrc;
			for (int x = 0; x < widthSrc; x++) {
				// Fixed-point conversion: luma is offset by 16 and clamped at 0, chroma is centred
				// on 128, and >> 10 removes a scale of 1024. rgb() clamps the results.
				int yy = Math.max((imagesrc[y * widthSrc + x] & 0xff) - 16, 0) * 1192;
				int v = (imagesrc[uv + (x & ~1)] & 0xff) - 128;
				int u = (imagesrc[uv + (x & ~1) + 1] & 0xff) - 128;
				argb[y * widthSrc + x] = rgb((yy + 1634 * v) >> 10, (yy - 833 * v - 400 * u) >> 10, (yy + 2066 * u) >> 10);
			}
		}
		return execute_resize_effect(imagedst, imagedstLength, widthDst, heightDst, argb, argb.length,
				widthSrc, heightSrc, effectParam, effectParamLength, orientation);
	}

	private int execute_resize_effect(
			int[] imagedst, int imagedstLength,
			int widthDst, int heightDst,
			int[] imagesrc, int imagesrcLength,
			int widthSrc, int heightSrc,
			int[] effectParam, int effectParamLength,
			int orientation) {
		if (widthDst <= 0 || heightDst <= 0 || widthSrc <= 0 || heightSrc <= 0
				|| imagedstLength < widthDst * heightDst || imagesrcLength < widthSrc * heightSrc) {
			return -1;
		}
		for (int y = 0; y < heightDst; y++) {
			for (int x = 0; x < widthDst; x++) {
				// Nearest-neighbour scaling by integer division, with alpha forced opaque; e.g.
				// 640 source columns into 320 take source column 20 for destination column 10.
				imagedst[y * widthDst + x] = 0xff000000 | imagesrc[(y * heightSrc / heightDst) * widthSrc + x * widthSrc / widthDst];
			}
		}
		// effectParam[0] is the effect count, followed for each effect by its type, its value
		// count and that many values. With {2, A, 1, 5, B, 0}, A runs with p = {5, 0, 0} and index
		// moves to 4, then B runs with p = {0, 0, 0}.
		int index = 1;
		int num = (effectParamLength > 0) ? effectParam[0] : 0;
		for (int n = 0; n < num && index + 1 < effectParamLength; n++) {
			int type = effectParam[index];
			int[] p = new int[3];
			// At most three values are copied and missing ones stay 0, but index still skips the
			// declared count; the loop ends early when the array runs out.
			for (int j = 0; j < effectParam[index + 1] && j < p.length && index + 2 + j < effectParamLength; j++) {
				p[j] = effectParam[index + 2 + j];
			}
			index += 2 + effectParam[index + 1];
			effect(imagedst, widthDst, heightDst, type, p, orientation);
		}
		// Returns 0 after scaling even when the list is empty or stops early.
		return 0;
	}

	/**
	 * Each case reads the snapshot src and writes img, so an effect never sees its own partial
	 * output.
	 */
	private static void effect(int[] img, int w, int h, int type, int[] p, int orientation) {
		// Orientations 0 and 2 are quarter turns, so the shown width is the stored height.
		boolean turned = (orientation == 0 || orientation == 2);
		// width and height of the picture as it is shown
		int ws = turned ? h : w;
		int hs = turned ? w : h;
		int emax = EffectData.PARAMRANG_EMAX;
		int[] src = img.clone();
		switch (type) {
		case EffectData.EFFECTTYPE_HSV: {
			float[] hsv = new float[3];
			for (int i = 0; i < img.length; i++) {
				toHsv(src[i], hsv);
				// Hue shifts by p[0] degrees and wraps, so 350 plus 20 gives 10. Saturation and
				// value scale by (100 + p) percent, so -50 halves them, and the results are
				// clamped to 0..1.
				hsv[0] = (hsv[0] + p[0] + 360) % 360;
				hsv[1] = clamp01(hsv[1] * (100 + p[1]) / 100f);
				hsv[2] = clamp01(hsv[2] * (100 + p[2]) / 100f);
				img[i] = fromHsv(hsv);
			}
		}
			break;
		case EffectData.EFFECTTYPE_MOSAIC: {
			// The block side is p[0] in PARAMRANG_EMAX units of the longer side, at least 1. Edge
			// blocks are cut at the border and average only the pixels they cover.
			int size = Math.max(1, p[0] * Math.max(w, h) / emax);
			for (int by = 0; by < h; by += size) {
				for (int bx = 0; bx < w; bx += size) {
					int r = 0, g = 0, b = 0, c = 0;
					for (int y = by; y < by + size && y < h; y++) {
						for (int x = bx; x < bx + size && x < w; x++, c++) {
							r += (src[y * w + x] >> 16) & 0xff; g += (src[y * w + x] >> 8) & 0xff; b += src[y * w + x] & 0xff;
						}
					}
					for (int y = by; y < by + size && y < h; y++) {
						for (int x = bx; x < bx + size && x < w; x++) {
							img[y * w + x] = rgb(r / c, g / c, b / c);
						}
					}
				}
			}
		}
			break;
		case EffectData.EFFECTTYPE_SEPIA:
			for (int i = 0; i < img.length; i++) {
				int l = luminance(src[i]);
				// Tints by scaling luminance per channel, with clamping; luminance 200 gives (240,
				// 200, 145).
				img[i] = rgb(l * 240 / 200, l * 200 / 200, l * 145 / 200);
			}
			break;
		case EffectData.EFFECTTYPE_MONO:
			for (int i = 0; i < img.length; i++) {
				int l = luminance(src[i]);
				img[i] = rgb(l, l, l);
			}
			break;
		case EffectData.EFFECTTYPE_2COLOR:
			for (int i = 0; i < img.length; i++) {
				// Pixels at or above threshold p[0] on the 0..255 luminance scale turn white, the
				// rest black.
				img[i] = luminance(src[i]) >= p[0] ? 0xffffffff : 0xff000000;
			}
			break;
		case EffectData.EFFECTTYPE_WAVE_CIRCLE: {
			// ripple around the centre: each pixel is taken from further out or further in
			float cx = (float)p[0] * ws / emax, cy = (float)p[1] * hs / emax;
			float length = Math.max(2f, (float)p[2] * Math.max(ws, hs) / emax);
			for (int y = 0; y < hs; y++) {
				for (int x = 0; x < ws; x++) {
					float d = (float)Math.hypot(x - cx, y - cy);
					float k = (d > 0) ? (d + length / 4 * (float)Math.sin(2 * Math.PI * d / length)) / d : 1;
					int sx = Math.min(ws - 1, Math.max(0, (int)(cx + (x - cx) * k)));
					int sy = Math.min(hs - 1, Math.max(0, (int)(cy + (y - cy) * k)));
					img[shown(x, y, w, h, orientation)] = src[shown(sx, sy, w, h, orientation)];
				}
			}
		}
			break;
		case EffectData.EFFECTTYPE_SHARP:
			// Kernel weights sum to 1, so flat areas keep their colour while edges are boosted.
			convolve(src, img, w, h, new int[] {0, -1, 0, -1, 5, -1, 0, -1, 0}, 0);
			break;
		case EffectData.EFFECTTYPE_EMBOS:
			for (int i = 0; i < img.length; i++) {
				int l = luminance(src[i]);
				// The copy is turned grey first. The kernel's weights sum to 0, so flat areas come
				// out at 128 and slopes show as relief around it.
				src[i] = rgb(l, l, l);
			}
			convolve(src, img, w, h, new int[] {-1, -1, 0, -1, 0, 1, 0, 1, 1}, 128);
			break;
		case EffectData.EFFECTTYPE_MINITUA: {
			// a sharp band across the shown picture, blurred above and below it
			int[] blurred = blur(src, w, h, Math.max(1, Math.max(w, h) / 100));
			int center = hs / 2 + p[0] * hs / emax;
			int half = p[1] * hs / emax / 2;
			for (int y = 0; y < hs; y++) {
				if (Math.abs(y - center) > half) {
					for (int x = 0; x < ws; x++) {
						img[shown(x, y, w, h, orientation)] = blurred[shown(x, y, w, h, orientation)];
					}
				}
			}
		}
			break;
		case EffectData.EFFECTTYPE_ROTATION: {
			// Each pixel samples the source rotated by p[0] degrees about the centre, and samples
			// landing outside become black. This works on stored, not shown, coordinates.
			double a = Math.toRadians(p[0]);
			float cos = (float)Math.cos(a), sin = (float)Math.sin(a);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int sx = (int)(w / 2f + (x - w / 2f) * cos + (y - h / 2f) * sin);
					int sy = (int)(h / 2f - (x - w / 2f) * sin + (y - h / 2f) * cos);
					img[y * w + x] = (sx >= 0 && sx < w && sy >= 0 && sy < h) ? src[sy * w + sx] : 0xff000000;
				}
			}
		}
			break;
		case EffectData.EFFECTTYPE_BOKE:
			// Box blur with a radius of p[0] pixels, at least 1.
			System.arraycopy(blur(src, w, h, Math.max(1, p[0])), 0, img, 0, img.length);
			break;
		}
	}

	// index in the source of the point (x, y) of the shown picture
	private static int shown(int x, int y, int w, int h, int orientation) {
		// Orientation 0 with w 4 and h 3 maps shown (0, 0) to source index 8, the first pixel of
		// the last stored row.
		switch (orientation) {
		case 0: return (h - 1 - x) * w + y;
		case 2: return x * w + (w - 1 - y);
		case 3: return (h - 1 - y) * w + (w - 1 - x);
		default: return y * w + x;
		}
	}

	private static int[] blur(int[] src, int w, int h, int radius) {
		int[] tmp = new int[src.length];
		int[] dst = new int[src.length];
		boxPass(src, tmp, w, h, radius, 1, w);
		boxPass(tmp, dst, h, w, radius, w, 1);
		return dst;
	}

	// averages each line of count pixels (step apart, lines lineStep apart) over 2*radius+1
	private static void boxPass(int[] src, int[] dst, int count, int lines, int radius, int step, int lineStep) {
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < count; i++) {
				int r = 0, g = 0, b = 0, c = 0;
				// Windows are cut at the ends, so averages there cover fewer pixels; with radius 2
				// the first pixel averages 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++, c++) {
					int v = src[l * lineStep + k * step];
					r += (v >> 16) & 0xff; g += (v >> 8) & 0xff; b += v & 0xff;
				}
				dst[l * lineStep + i * step] = rgb(r / c, g / c, b / c);
			}
		}
	}

	private static void convolve(int[] src, int[] dst, int w, int h, int[] kernel, int offset) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int r = offset, g = offset, b = offset;
				for (int k = 0; k < 9; k++) {
					// Neighbours beyond the border are clamped to the nearest edge pixel.
					int v = src[Math.min(h - 1, Math.max(0, y + k / 3 - 1)) * w + Math.min(w - 1, Math.max(0, x + k % 3 - 1))];
					r += kernel[k] * ((v >> 16) & 0xff); g += kernel[k] * ((v >> 8) & 0xff); b += kernel[k] * (v & 0xff);
				}
				dst[y * w + x] = rgb(r, g, b);
			}
		}
	}

	private static int luminance(int c) {
		// Weights sum to 256, so >> 8 keeps white at 255.
		return (77 * ((c >> 16) & 0xff) + 150 * ((c >> 8) & 0xff) + 29 * (c & 0xff)) >> 8;
	}

	private static int rgb(int r, int g, int b) {
		return 0xff000000 | (Math.min(255, Math.max(0, r)) << 16) | (Math.min(255, Math.max(0, g)) << 8) | Math.min(255, Math.max(0, b));
	}

	private static float clamp01(float v) {
		return Math.min(1f, Math.max(0f, v));
	}

	private static void toHsv(int c, float[] hsv) {
		float r = ((c >> 16) & 0xff) / 255f, g = ((c >> 8) & 0xff) / 255f, b = (c & 0xff) / 255f;
		float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), d = max - min;
		// Hue is in degrees and depends on which channel is largest; grey gives hue 0 and
		// saturation 0.
		float hue = (d == 0) ? 0 : (max == r) ? 60 * (((g - b) / d + 6) % 6) : (max == g) ? 60 * ((b - r) / d + 2) : 60 * ((r - g) / d + 4);
		hsv[0] = hue;
		hsv[1] = (max == 0) ? 0 : d / max;
		hsv[2] = max;
	}

	private static int fromHsv(float[] hsv) {
		float c = hsv[2] * hsv[1], x = c * (1 - Math.abs(hsv[0] / 60 % 2 - 1)), m = hsv[2] - c;
		float[][] parts = {{c, x, 0}, {x, c, 0}, {0, c, x}, {0, x, c}, {x, 0, c}, {c, 0, x}};
		// The sector index comes from the hue; % 6 folds a hue of 360 back to sector 0.
		float[] rgb = parts[(int)(hsv[0] / 60) % 6];
		return rgb(Math.round((rgb[0] + m) * 255), Math.round((rgb[1] + m) * 255), Math.round((rgb[2] + m) * 255));
	}
}
