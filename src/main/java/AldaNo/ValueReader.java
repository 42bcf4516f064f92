/*
 * readValues turns field 0 into a string array via readArray.
 */
package AldaNo;

class ValueReader extends FieldReader {

	public String[] readValues() {
		return readArray(readField(0));
	}
}
