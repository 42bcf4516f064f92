/*
 * Presets the inherited codec settings with configure(23, 4, false) and level 3.
 */
package AldaNo;

class CodecSettings extends BaseCodecSettings {

	public CodecSettings() {
		configure(23, 4, false);
		level = 3;
	}

}
