/*
 * Defines integer effect type codes, a factory that turns a code into a fresh parameter object,
 * and typed factories that also fill in specific fields. Each parameter class extends EffectParam
 * and sets its type, license code and default values in initParam, which its constructor calls.
 * Each class exposes its fields through an index-based getParam/setParam view whose size is given
 * by getParamNum. EffectParam.serialize uses only that index view to write or read any subclass
 * through a ToolFileInOut in one fixed order, so a new field is persisted only if all three index
 * methods cover it.
 */
package jp.co.velbemex.cammain;

import jp.co.ixmetor.tools.ToolFileInOut;

public class EffectData {

	// エフェクト種類
	public static final int EFFECTTYPE_NONE = 0;
	public static final int EFFECTTYPE_HSV = 10;
	public static final int EFFECTTYPE_MOSAIC = 20;
	public static final int EFFECTTYPE_SEPIA = 30;
	public static final int EFFECTTYPE_MONO = 40;
	public static final int EFFECTTYPE_2COLOR = 50;
	public static final int EFFECTTYPE_WAVE_CIRCLE = 60;
	public static final int EFFECTTYPE_SHARP = 70;
	public static final int EFFECTTYPE_EMBOS = 80;
	public static final int EFFECTTYPE_MINITUA = 90;
	public static final int EFFECTTYPE_ROTATION = 100;
	public static final int EFFECTTYPE_BOKE = 110;

	public static final int PARAMRANG_EMAX = 10000;

	/**
	 * Returns a new object holding its class defaults for the given code; EFFECTTYPE_NONE and any
	 * code not listed yield null, so callers must handle null.
	 */
	public static EffectParam createParam(final int effectType) {

		EffectParam ret = null;

		switch (effectType) {
			case EFFECTTYPE_NONE:
				// 無し
				break;
			case EFFECTTYPE_HSV:
				ret = new EffectParam_HSV();
				break;
			case EFFECTTYPE_MOSAIC:
				ret = new EffectParam_Mosaic();
				break;
			case EFFECTTYPE_SEPIA:
				ret = new EffectParam_Sepia();
				break;
			case EFFECTTYPE_MONO:
				ret = new EffectParam_Mono();
				break;
			case EFFECTTYPE_2COLOR:
				ret = new EffectParam_2Color();
				break;
			case EFFECTTYPE_WAVE_CIRCLE:
				ret = new EffectParam_WaveCircle();
				break;
			case EFFECTTYPE_SHARP:
				ret = new EffectParam_Sharp();
				break;
			case EFFECTTYPE_EMBOS:
				ret = new EffectParam_Embos();
				break;
			case EFFECTTYPE_MINITUA:
				ret = new EffectParam_Minitua();
				break;
			case EFFECTTYPE_ROTATION:
				ret = new EffectParam_Rotation();
				break;
			case EFFECTTYPE_BOKE:
				ret = new EffectParam_Boke();
				break;
		}
		return ret;
	}

	/**
	 * Creates a default HSV record and then overwrites h, s and v with the arguments as given,
	 * with no range check.
	 */
	public static EffectParam createParam_HSV(final int pParamH ,
	                                          final int pParamS ,
	                                          final int pParamV){
		EffectParam_HSV param = new EffectParam_HSV();
		param.h = pParamH;
		param.s = pParamS;
		param.v = pParamV;
		return param;
	}

	public static EffectParam createParam_Mosaic(final int size) {
		EffectParam_Mosaic param = new EffectParam_Mosaic();
		param.size = size;
		return param;
	}

	public static EffectParam createParam_Sepia() {
		EffectParam_Sepia param = new EffectParam_Sepia();
		return param;
	}

	public static EffectParam createParam_Mono() {
		EffectParam_Mono param = new EffectParam_Mono();
		return param;
	}

	public static EffectParam createParam_2Color(final int th) {
		EffectParam_2Color param = new EffectParam_2Color();
		param.th = th;
		return param;
	}

	/**
	 * The arguments land in the fields that getParam exposes as indices 0, 1 and 2, so they are
	 * serialized in this same order.
	 */
	public static EffectParam createParam_WaveCircle(final int pCenter_x ,
	                                                 final int pCenter_y ,
	                                                 final int pWave_length) {
		EffectParam_WaveCircle param = new EffectParam_WaveCircle();
		param.center_x = pCenter_x;
		param.center_y = pCenter_y;
		param.wave_length = pWave_length;
		return param;
	}

	public static EffectParam createParam_Sharp() {
		EffectParam_Sharp param = new EffectParam_Sharp();
		return param;
	}

	public static EffectParam createParam_Embos() {
		EffectParam_Embos param = new EffectParam_Embos();
		return param;
	}

	public static EffectParam createParam_Minitua(final int size_x ,
	                                              final int size_y) {
		EffectParam_Minitua param = new EffectParam_Minitua();
		param.size_x = size_x;
		param.size_y = size_y;
		return param;
	}

	public static EffectParam createParam_Rotation(final int angle) {
		EffectParam_Rotation param = new EffectParam_Rotation();
		param.angle = angle;
		return param;
	}

	public static EffectParam createParam_Boke(final int strength) {
		EffectParam_Boke param = new EffectParam_Boke();
		param.strength = strength;
		return param;
	}

	/**
	 * Base for every effect's settings: mType and mLicenseType start at EFFECTTYPE_NONE until a
	 * subclass's initParam replaces them, and the abstract index methods let serialize handle
	 * every subclass without knowing its fields.
	 */
	public static abstract class EffectParam {
		public int mType = EFFECTTYPE_NONE;
		public int mLicenseType = EFFECTTYPE_NONE;

		public int getType() {
			return this.mType;
		}

		public abstract void initParam();
		public abstract int  getParamNum();
		public abstract int  getParam(final int idx);
		public abstract void setParam(final int idx ,
		                              final int value);

		/**
		 * Writes this object when read is false and fills it when read is true; returns false only
		 * for a null fileio, and true in every other case because no result from the stream calls
		 * is checked.
		 */
		public boolean serialize(final boolean read ,
		                         ToolFileInOut fileio) {
			boolean ret = false;

			if (fileio == null) {
				return ret;
			}

			int i = 0;
			// Resetting first means any field the stream does not supply keeps its class default
			// instead of an earlier value.
			if (read == true) {
				this.initParam();
			}

			if (read == true) {
				// The type code stored in the stream replaces the one initParam just set; the
				// current value is passed to readInt as its argument.
				this.mType = fileio.readInt(this.mType);
			}
			else {
				fileio.writeInt(this.mType);
			}

			if (read == true) {
				this.mLicenseType = fileio.readInt(this.mLicenseType);
			}
			else {
				fileio.writeInt(this.mLicenseType);
			}

			// On write the count comes from getParamNum; on read it comes from the stream, so
			// every stored value is consumed even when the count exceeds this class's, and the
			// extra ones are dropped by setParam, while a smaller count leaves later fields at
			// their defaults.
			int num = this.getParamNum();
			if (read == true) {
				num = fileio.readInt(0);
			}
			else {
				fileio.writeInt(this.getParamNum());
			}

			// Values go in index order: an HSV record with h=5, s=6, v=7 writes 10, 10, 3, 5, 6,
			// 7, meaning type, license code, count and then the three values.
			for (i = 0; i < num; i++) {
				if (read == true) {
					this.setParam(i ,fileio.readInt(this.getParam(i)));
				}
				else {
					fileio.writeInt(this.getParam(i));
				}
			}
			ret = true;
			return ret;
		}
	}

	public static class EffectParam_HSV extends EffectParam
	{
		public int h;
		public int s;
		public int v;
		/**
		 * initParam runs after super() returns, so this class's type, license code and defaults
		 * replace the base class's EFFECTTYPE_NONE values.
		 */
		public EffectParam_HSV(){
			super();
			this.initParam();
		}

		public void initParam() {
			this.mType = EFFECTTYPE_HSV;
			this.mLicenseType = EFFECTTYPE_HSV;

			this.v = 0;
			this.s = 0;
			this.h = 0;
		}

		public int getParamNum() {
			return 3;
		}

		/**
		 * Any index outside 0 to 2 returns 0 rather than failing.
		 */
		public int getParam(int idx) {
			int ret = 0;
			switch (idx) {
				case 0:
					ret = this.h;
					break;
				case 1:
					ret = this.s;
					break;
				case 2:
					ret = this.v;
					break;
			}
			return ret;
		}
		/**
		 * Any index outside 0 to 2 is ignored, which is what lets serialize skip surplus stored
		 * values.
		 */
		public void setParam(int idx,
		                     final int value){
			switch (idx) {
				case 0:
					this.h = value;
					break;
				case 1:
					this.s = value;
					break;
				case 2:
					this.v = value;
					break;
			}
		}

	};
	public static class EffectParam_Mosaic extends EffectParam
	{
		public int size;

		public EffectParam_Mosaic(){
			super();
			this.initParam();
		}

		/**
		 * Sets size to 2 and the license code to 500 rather than to this type's own code.
		 */
		public void initParam() {
			this.mType = EFFECTTYPE_MOSAIC;
			this.mLicenseType = 500;
			this.size = 2;
		}

		public int getParamNum() {
			return 1;
		}
		public int getParam(int idx) {
			int ret = 0;

			switch (idx) {
				case 0:
					ret = this.size;
					break;
			}

			return ret;
		}
		public void setParam(int idx,
		                     final int value) {
			switch (idx) {
				case 0:
					this.size = value;
					break;
			}
		}
	};
	/**
	 * Has no adjustable values, so serialize writes only the type, the license code and a count of
	 * 0.
	 */
	public static class EffectParam_Sepia extends EffectParam
	{
		public EffectParam_Sepia(){
			super();
			this.initParam();
		}

		public void initParam() {

			this.mType = EFFECTTYPE_SEPIA;
			// The license code is set to EFFECTTYPE_HSV, not EFFECTTYPE_SEPIA.
			this.mLicenseType = EFFECTTYPE_HSV;
		}

		public int getParamNum() {
			return 0;
		}
		public int getParam(int idx) {
			return 0;
		}
		public void setParam(int idx,
		                     final int value) {
		}
	};
	public static class EffectParam_Mono extends EffectParam
	{
		public EffectParam_Mono(){
			super();
			this.initParam();
		}

		public void initParam() {

			this.mType = EFFECTTYPE_MONO;
			this.mLicenseType = EFFECTTYPE_HSV;
		}

		public int getParamNum() {
			return 0;
		}
		public int getParam(int idx) {
			return 0;
		}
		public void setParam(int idx,
		                     final int value) {
		}
	};
	/**
	 * Holds one value, th, at index 0, with a default of 127.
	 */
	public static class EffectParam_2Color extends EffectParam
	{
		public int th;
		public EffectParam_2Color(){
			super();
			this.initParam();
		}

		public void initParam() {

			this.mType = EFFECTTYPE_2COLOR;
			this.mLicenseType = 500;

			this.th = 127;
		}

		public int getParamNum() {
			return 1;
		}
		public int getParam(int idx) {

			int ret = 0;
			switch (idx) {
				case 0:
					ret = this.th;
					break;
			}
			return ret;
		}
		public void setParam(int idx,
		                     final int value) {
			switch (idx) {
				case 0:
					this.th = value;
					break;
			}
		}
	};
	public static class EffectParam_WaveCircle extends EffectParam
	{
		public int center_x;
		public int center_y;
		public int wave_length;
		public EffectParam_WaveCircle(){
			super();
			this.initParam();
		}

		/**
		 * Sets center_x and center_y to 5000 and wave_length to 1000; a Wave Circle record
		 * therefore writes 60, 500, 3, 5000, 5000, 1000.
		 */
		public void initParam() {

			this.mType = EFFECTTYPE_WAVE_CIRCLE;
			this.mLicenseType = 500;

			this.center_x = 5000;
			this.center_y = 5000;
			this.wave_length = 1000;
		}

		public int getParamNum() {
			return 3;
		}
		public int getParam(int idx) {

			int ret = 0;
			switch (idx) {
				case 0:
					ret = this.center_x;
					break;
				case 1:
					ret = this.center_y;
					break;
				case 2:
					ret = this.wave_length;
					break;
			}
			return ret;
		}
		public void setParam(int idx,
		                     final int value) {

			switch (idx) {
				case 0:
					this.center_x = value;
					break;
				case 1:
					this.center_y = value;
					break;
				case 2:
					this.wave_length = value;
					break;
			}
		}
	};
	/**
	 * Has no values, like Sepia and Mono, and uses EFFECTTYPE_HSV as its license code.
	 */
	public static class EffectParam_Sharp extends EffectParam
	{
		public EffectParam_Sharp(){
			super();
			this.initParam();
		}

		public void initParam() {

			this.mType = EFFECTTYPE_SHARP;
			this.mLicenseType = EFFECTTYPE_HSV;
		}

		public int getParamNum() {
			return 0;
		}
		public int getParam(int idx) {
			return 0;
		}
		public void setParam(int idx,
		                     final int value) {
		}
	};
	/**
	 * Has no values and uses 500 as its license code.
	 */
	public static class EffectParam_Embos extends EffectParam
	{
		public EffectParam_Embos(){
			super();
			this.initParam();
		}

		public void initParam() {

			this.mType = EFFECTTYPE_EMBOS;
			this.mLicenseType = 500;
		}

		public int getParamNum() {
			return 0;
		}
		public int getParam(int idx) {
			return 0;
		}
		public void setParam(int idx,
		                     final int value) {
		}
	};
	public static class EffectParam_Minitua extends EffectParam
	{
		public int size_x;
		public int size_y;
		public EffectParam_Minitua(){
			super();
			this.initParam();
		}

		/**
		 * Both sizes start at 0 and are exposed as index 0 for size_x and index 1 for size_y.
		 */
		public void initParam() {

			this.mType = EFFECTTYPE_MINITUA;
			this.mLicenseType = 500;

			this.size_x = 0;
			this.size_y = 0;
		}

		public int getParamNum() {
			return 2;
		}
		public int getParam(int idx) {
			int ret = 0;
			switch (idx) {
				case 0:
					ret = this.size_x;
					break;
				case 1:
					ret = this.size_y;
					break;
			}
			return ret;
		}
		public void setParam(int idx,
		                     final int value) {
			switch (idx) {
				case 0:
					this.size_x = value;
					break;
				case 1:
					this.size_y = value;
					break;
			}
		}
	};
	public static class EffectParam_Rotation extends EffectParam
	{
		public int angle;
		public EffectParam_Rotation(){
			super();
			this.initParam();
		}

		/**
		 * The angle starts at 0 and is stored without any range check or wrapping.
		 */
		public void initParam() {

			this.mType = EFFECTTYPE_ROTATION;
			this.mLicenseType = EFFECTTYPE_HSV;

			this.angle = 0;
		}

		public int getParamNum() {
			return 1;
		}
		public int getParam(int idx) {
			int ret = 0;
			switch (idx) {
				case 0:
					ret = this.angle;
					break;
			}
			return ret;
		}
		public void setParam(int idx,
		                     final int value) {
			switch (idx) {
				case 0:
					this.angle = value;
					break;
			}
		}
	};
	public static class EffectParam_Boke extends EffectParam
	{
		public int strength;
		public EffectParam_Boke(){
			super();
			this.initParam();
		}
		/**
		 * Sets strength to 3, so a default record writes 110, 10, 1, 3.
		 */
		public void initParam() {
			this.mType = EFFECTTYPE_BOKE;
			this.mLicenseType = EFFECTTYPE_HSV;

			this.strength = 3;
		}

		public int getParamNum() {
			return 1;
		}
		public int getParam(int idx) {
			int ret = 0;
			switch (idx) {
				case 0:
					ret = this.strength;
					break;
			}
			return ret;
		}
		public void setParam(int idx,
		                     final int value) {
			switch (idx) {
				case 0:
					this.strength = value;
				break;
			}
		}
	};
}
