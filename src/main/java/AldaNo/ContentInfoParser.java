/*
 * Reads and writes a DER SEQUENCE (tag 0x30) of an object identifier followed by tagged content;
 * parsing accepts only the identifier 1.2.840.113549.1.9.22.1 and decodes its content with a
 * CertificateValueParser.
 */
package AldaNo;

/**
 * A ContentInfo parser that understands content of type 1.2.840.113549.1.9.22.1.
 */
class ContentInfoParser extends Asn1Structure {
  ObjectIdentifier contentType;
  TaggedContent content;

  public ContentInfoParser() {
    super();
    contentType = new ObjectIdentifier();
    content = new TaggedContent(160);
    tag = 0x30;
  }

  @Override
  public void encode(DerWriter target) throws CompressionError {
    // Both children are encoded into a scratch buffer first, so their total length is known when
    // the buffer is wrapped in the SEQUENCE tag.
    DerWriter scratchBuffer = new DerWriter();
    contentType.encode(scratchBuffer);
    content.encode(scratchBuffer);
    scratchBuffer.wrap(tag);
    target.write(scratchBuffer.toByteArray());
  }

  @Override
  protected int parseContent(byte[] stream, int offset) throws CompressionError {
    int currentOffset = offset;
    currentOffset = contentType.parse(stream, currentOffset);
    // An identifier that did not parse ends parsing here, and the content is not read.
    if (!contentType.parsed) {
      return currentOffset;
    }
    if (contentType.value.equals("1.2.840.113549.1.9.22.1")) {
      currentOffset = content.decode(stream, currentOffset, new CertificateValueParser());
      if (!content.parsed) {
        return currentOffset;
      }
    } else {
      throw new CompressionError(224, "Unrecognized Content-Type object identifier " + contentType.value);
    }

    return completeParse(stream, currentOffset);
  }
}
