/*
 * Encodes its elements, each of which must be an RdnEntry, into a separate writer, wraps them with
 * tag 49 and writes the result to out.
 */
package AldaNo;

class RdnSequenceEncoder extends Asn1Collection {

	public RdnSequenceEncoder() {
		tag = 49;
	}

	@Override
	public void encodeTo(DerWriter out) throws CompressionError {

		DerWriter body = new DerWriter();
		for (int i = 0; i < elements.size(); i++) {
			// The check runs before anything reaches out, so a bad element leaves out untouched.
			if (!(elements.get(i) instanceof RdnEntry)) {
				throw new CompressionError(222,
						"Type validation error in RDNSequence.");
			}
			((RdnEntry) elements.get(i)).encodeTo(body);
		}
		body.wrap(tag);
		out.write(body.toByteArray());
	}

	@Override
	protected Asn1Element newElement() {
		return new RdnEntry();
	}

}
