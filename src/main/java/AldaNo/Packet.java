package AldaNo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the OpenPGP-style packets: the tag and header, and a body that is either held in memory
 * (parsed on first use) or streamed. Streamed, the body comes from an input stream in chunks
 * (partial body lengths announce the next chunk) and passes through historyData: readData fills
 * it from the input, processHistory hands it on to the output, finish ends the output.
 */
public abstract class Packet {
    private int tag;
    private DataBuffer body;
    private int position;
    private boolean parsed = true;
    private InputStream input;
    private int remaining;
    private boolean partial;
    private OutputStream output;
    /** Data between input and output in streamed mode; historyLength bytes are held. */
    protected byte[] historyData = new byte[262144];
    protected int historyLength;
    /** Where the unread part of historyData starts. */
    protected int inputPosition;
    /** The text toString builds; subclasses append to it. */
    protected DataBuffer textBuffer = new DataBuffer();

    protected void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    /** The header format written: 0 the old one, 1 the new one. */
    public int getPacketFormat() {
        return 0;
    }

    protected abstract void writeBody(DataBuffer out) throws CompressionError;

    protected abstract void parseBody() throws CompressionError;

    /** Takes a whole packet, header and body; the body is parsed on first use. */
    public void parse(byte[] data) throws CompressionError {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        int header = readNumber(in, 1);
        if ((header & 0x80) == 0) {
            throw new CompressionError(101, "Invalid packet header.");
        }
        if ((header & 0x40) != 0) {
            tag = header & 0x3F;
            readLength(in);
        } else {
            tag = (header >> 2) & 0x0F;
            partial = false;
            // Old length type 3 runs to the end of the data.
            remaining = (header & 3) == 3 ? in.available() : readNumber(in, 1 << (header & 3));
        }
        if (partial || remaining > in.available()) {
            throw new CompressionError(101, "The packet body is incomplete.");
        }
        byte[] bytes = new byte[remaining];
        in.read(bytes, 0, remaining);
        body = new DataBuffer();
        body.setBytes(bytes);
        position = 0;
        remaining = 0;
        parsed = false;
    }

    /** The whole packet, header and body. */
    public byte[] encode() throws CompressionError {
        DataBuffer content = new DataBuffer();
        writeBody(content);
        int n = content.length();
        DataBuffer out = new DataBuffer();
        if (getPacketFormat() == 1) {
            writeValue(out, 0xC0 | tag, 1);
            if (n < 192) {
                writeValue(out, n, 1);
            } else if (n < 8384) {
                writeValue(out, n - 192 + 0xC000, 2);
            } else {
                writeValue(out, 255, 1);
                writeValue(out, n, 4);
            }
        } else {
            int type = n < 256 ? 0 : n < 65536 ? 1 : 2;
            writeValue(out, 0x80 | (tag << 2) | type, 1);
            writeValue(out, n, 1 << type);
        }
        out.append(content);
        return out.getBytes();
    }

    /** Parses the held body once; a parse error comes as CompressionException. */
    protected void ensureParsed() {
        if (!parsed) {
            parsed = true;
            try {
                parseBody();
            } catch (CompressionError e) {
                throw new CompressionException(e);
            }
        }
    }

    /** Writes value as n big-endian bytes. */
    protected void writeValue(DataBuffer out, int value, int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (value >>> (8 * (n - 1 - i)));
        }
        out.append(bytes);
    }

    /** Reads n big-endian bytes of the body. */
    protected int readValue(int n) throws CompressionError {
        if (body == null || position + n > body.length()) {
            throw new CompressionError(102, "The packet body is too short.");
        }
        int value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 8) | body.byteAt(position++);
        }
        return value;
    }

    /** Appends len body bytes (-1: the rest) to out. */
    protected void readBody(DataBuffer out, int len) throws CompressionError {
        int rest = body == null ? 0 : body.length() - position;
        int n = len < 0 ? rest : len;
        if (n > rest) {
            throw new CompressionError(102, "The packet body is too short.");
        }
        if (n > 0) {
            out.append(body.copyFrom(position), n);
        }
        position += n;
    }

    /** Streams the body from in: length bytes in this chunk, more chunks following when partial. */
    public void setInput(InputStream in, int length, boolean partialBody) {
        input = in;
        remaining = length;
        partial = partialBody;
    }

    public void setOutput(OutputStream out) {
        output = out;
    }

    protected boolean isInputStreamed() {
        return input != null;
    }

    protected boolean isOutputStreamed() {
        return output != null;
    }

    protected boolean isPartialBody() {
        return partial;
    }

    /** Bytes left in the current chunk. */
    protected int getRemainingLength() {
        return remaining;
    }

    /** Reads up to len body bytes from the input, across chunks; returns how many were read. */
    protected int readInput(byte[] buf, int len) throws CompressionError {
        int total = 0;
        try {
            while (total < len && remaining > 0) {
                int n = input.read(buf, total, Math.min(len - total, remaining));
                if (n < 0) {
                    throw new CompressionError(101, "Unexpected end of packet data.");
                }
                total += n;
                remaining -= n;
                // The next chunk's length is read at once, so a remaining length of 0 means the end.
                if (remaining == 0 && partial) {
                    readLength(input);
                }
            }
        } catch (IOException e) {
            throw new CompressionError(e, 101, CompressionError.messageOf(e));
        }
        return total;
    }

    protected void writeOutput(byte[] data, int len) throws CompressionError {
        if (output == null) {
            throw new CompressionError(113, "No output stream is set.");
        }
        try {
            output.write(data, 0, len);
        } catch (IOException e) {
            throw new CompressionError(e, 113, CompressionError.messageOf(e));
        }
    }

    /** Fills the history with the next input. */
    protected void readData() throws CompressionError {
        inputPosition = 0;
        historyLength = readInput(historyData, historyData.length);
    }

    /** Hands the history on to the output. */
    protected void processHistory() throws CompressionError {
        writeOutput(historyData, historyLength);
        historyLength = 0;
    }

    /** Ends the output: what is written so far is flushed. */
    protected void finish() throws CompressionError {
        try {
            if (output != null) {
                output.flush();
            }
        } catch (IOException e) {
            throw new CompressionError(e, 113, CompressionError.messageOf(e));
        }
    }

    /** Streamed reading: each round of readData goes to out until the input is used up. */
    public void readTo(OutputStream out) throws CompressionError {
        OutputStream target = output;
        output = out;
        try {
            do {
                readData();
                writeOutput(historyData, historyLength);
            } while (historyLength > 0);
        } finally {
            output = target;
        }
    }

    /** Streamed writing: the data of in goes through processHistory to the output, then finish. */
    public void writeFrom(InputStream in) throws CompressionError {
        try {
            int n;
            while ((n = in.read(historyData, historyLength, historyData.length - historyLength)) > 0) {
                historyLength += n;
                processHistory();
            }
        } catch (IOException e) {
            throw new CompressionError(e, 101, CompressionError.messageOf(e));
        }
        finish();
    }

    @Override
    public String toString() {
        textBuffer.clear();
        textBuffer.append("Packet tag: ");
        textBuffer.append(tag);
        textBuffer.append(getPacketFormat() == 1 ? " (new format)" : " (old format)");
        return textBuffer.asString();
    }

    /** Reads a new-format body length; a partial length means another chunk follows. */
    private void readLength(InputStream in) throws CompressionError {
        int b = readNumber(in, 1);
        partial = b >= 224 && b < 255;
        if (b < 192) {
            remaining = b;
        } else if (b < 224) {
            remaining = ((b - 192) << 8) + readNumber(in, 1) + 192;
        } else {
            remaining = b == 255 ? readNumber(in, 4) : 1 << (b & 0x1F);
        }
    }

    private static int readNumber(InputStream in, int n) throws CompressionError {
        int value = 0;
        try {
            for (int i = 0; i < n; i++) {
                int b = in.read();
                if (b < 0) {
                    throw new CompressionError(101, "Unexpected end of packet data.");
                }
                value = (value << 8) | b;
            }
        } catch (IOException e) {
            throw new CompressionError(e, 101, CompressionError.messageOf(e));
        }
        return value;
    }
}
