package jp.co.velbemex.cammain;

/**
 * The native library loads when the class is first initialized; failure surfaces there, not in the
 * calls.
 */
public class ImageEffectLib {
	static {
		System.loadLibrary("imagelib");
	}

	/**
	 * Decodes, resizes and applies the effect into imagedst. Calls on one instance are serialized;
	 * any exception, including a null array, yields -1.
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
	 * Returns 0 without calling native code if either array is null, and -1 if the call throws.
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

	private native int execute_dec_resize_effect(
			int[] imagedst, int imagedstLength,
			int widthDst, int heightDst,
			byte[] imagesrc, int imagesrcLength,
			int widthSrc, int heightSrc,
			int[] effectParam, int effectParamLength,
			int orientation);

	private native int execute_resize_effect(
			int[] imagedst, int imagedstLength,
			int widthDst, int heightDst,
			int[] imagesrc, int imagesrcLength,
			int widthSrc, int heightSrc,
			int[] effectParam, int effectParamLength,
			int orientation);
}
