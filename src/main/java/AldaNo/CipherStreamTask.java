/*
 * Runs a chained, padded encryption block task over a slice of data, using a CipherEngine keyed in
 * the constructor and applied by runTask.
 */
package AldaNo;

class CipherStreamTask extends BlockCipherTask {

	private CipherEngine engine = new CipherEngine();

	CipherStreamTask(byte[] keydata, byte[] data, int offset, int length) {
		super(data, 8, 8, offset, length, 8);
		engine.setKey(keydata);
		padding = true;
		encrypt = true;
		chained = true;
	}

	@Override
	protected void runTask() throws Exception {
		CipherOps.transform(buffer, engine);
	}
}
