package AldaNo;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * STAND-IN: not the real engine. The engine behind ByteStream: keeps its settings and data,
 * answers processText from the settings and, when enabled, deflates the data on flush.
 */
class CompressionEngine extends EngineStandIn {

    private byte[] data = new byte[0];

    CompressionEngine(Bufferable owner, Object key) {
        super(owner, key);
    }

    public void setEnabled(boolean on) throws CompressionError { put("Enabled", Boolean.valueOf(on)); }

    /** Outside setup the level must lie within Minimum..Maximum. */
    public void setLevel(int level) throws CompressionError {
        if (!initializing && (level < getInt("Minimum") || level > getInt("Maximum")))
            throw new CompressionError(1102, "Level out of range: " + level);
        put("Level", Integer.valueOf(level));
    }

    public void setMaximum(int max) throws CompressionError { put("Maximum", Integer.valueOf(max)); }

    public void setMinimum(int min) throws CompressionError { put("Minimum", Integer.valueOf(min)); }

    public void setChunkSize(int size) throws CompressionError {
        if (size <= 0)
            throw new CompressionError(1102, "ChunkSize must be positive: " + size);
        put("ChunkSize", Integer.valueOf(size));
    }

    public void setData(byte[] bytes) throws CompressionError { data = bytes == null ? new byte[0] : bytes; }

    public byte[] getData() { return data; }

    public String processText(String text) throws CompressionError { return config(text); }

    /** Deflates the pending data, ChunkSize bytes at a time, at Level (capped to zlib's 0..9). */
    public void flush() throws CompressionError {
        if (!getBoolean("Enabled") || data.length == 0)
            return;
        Deflater deflater = new Deflater(Math.max(0, Math.min(9, getInt("Level"))));
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.max(1, getInt("ChunkSize"))]; // config may have set it to 0
        while (!deflater.finished())
            out.write(chunk, 0, deflater.deflate(chunk));
        deflater.end();
        data = out.toByteArray();
    }
}
