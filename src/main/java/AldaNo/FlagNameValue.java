/*
 * Protocol item that carries a flags integer plus a name and a value string. encodeBody writes 4
 * bytes of flags, a 2-byte name length, a 2-byte value length, then the name and value bytes.
 * decodeBody reads back that same layout. Each getter calls ensureDecoded first, so the fields are
 * filled in only when first read.
 */
package AldaNo;

class FlagNameValue extends ProtocolItem {
    private int flags;
    private DataBuffer nameBuffer = new DataBuffer();
    private DataBuffer valueBuffer = new DataBuffer();

    /** Constructor */
    public FlagNameValue() {
        init(20, false);
        this.flags = 0;
    }

    //accessors
    public int getFlags() {
        ensureDecoded();
        return this.flags;
    }

    public String getName() {
        ensureDecoded();
        return this.nameBuffer.getString();
    }

    public String getValue() {
        ensureDecoded();
        return this.valueBuffer.getString();
    }

    @Override
    protected void encodeBody(DataBuffer data) throws CompressionError {
        // The strings are encoded into temporary buffers first so their byte lengths are known
        // before the length fields are written.
        DataBuffer tempName = new DataBuffer();
        DataBuffer tempValue = new DataBuffer();

        this.writeString(tempName, this.nameBuffer.getString());
        this.writeString(tempValue, this.valueBuffer.getString());

        this.writeInt(data, this.flags, 4);
        this.writeInt(data, tempName.length(), 2);
        this.writeInt(data, tempValue.length(), 2);
        data.append(tempName.getBytes(), tempName.length());
        data.append(tempValue.getBytes(), tempValue.length());
    }

    @Override
    protected void decodeBody() throws CompressionError {
        // Read order must match encodeBody exactly: flags, then name length, then value length,
        // then the two bodies.
        this.flags = readInt(4);
        int nameSize = readInt(2);
        int valueSize = readInt(2);
        this.nameBuffer.clear();
        this.readInto(nameBuffer, nameSize);
        this.valueBuffer.clear();
        this.readInto(valueBuffer, valueSize);
    }

    @Override
    public String toString() {
        // Called for its effect on text; the returned string is discarded and the fields are
        // appended to the same builder.
        super.toString();

        text.append("\r\n\t\t\tFlags: ");
        text.append(getFlags());
        text.append("\r\n\t\t\tName: ");
        text.append(getName());
        text.append("\r\n\t\t\tValue: ");
        text.append(getValue());

        return text.build();
    }
}
