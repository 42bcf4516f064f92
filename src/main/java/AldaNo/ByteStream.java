/*
 * Wraps a CompressionEngine that the constructor builds and configures, and forwards calls to it
 * to set level and chunk size, process text, flush and read back the data. Each CompressionError
 * from a forwarding call is rethrown wrapped in a CompressionException, so callers see only that
 * type.
 */
package AldaNo;

public class ByteStream implements Bufferable
{

    public ByteStream()
    {
        // Chains with a null config, and that constructor chains with a null context, so the
        // engine's context ends up being this stream.
        this(null);
    }

    public ByteStream(CompressionConfig config)
    {
        this(config, null);
    }

    /**
     * context defaults to this stream. During setup the engine starts disabled, at level 0 with range
     * 0..100, chunk size 16 and empty data, and its initializing flag is set while these values
     * are applied.
     */
    public ByteStream(CompressionConfig config, Object context)
    {
        CompressionEngine compressionengine = null;
        this.config = config;
        try
        {
            if (context == null)
                context = this;
            compressionengine = new CompressionEngine(this, context);
            compressionengine.initializing = true;
            compressionengine.setEnabled(false);
            compressionengine.setLevel(0);
            compressionengine.setMaximum(100);
            compressionengine.setMinimum(0);
            compressionengine.setChunkSize(16);
            compressionengine.setData(new byte[0]);
        }
        catch (CompressionError ignored) { }
        compressionengine.initializing = false;
        // The field is set only after setup has run and the initializing flag has been cleared.
        engine = compressionengine;
    }

    /**
     * The level goes to the engine unchanged; any range check happens in the engine, and its
     * CompressionError is rethrown as CompressionException.
     */
    public void setLevel(int level)
    {
        try
        {
            engine.setLevel(level);
        }
        catch (CompressionError compressionerror)
        {
            throw new CompressionException(compressionerror);
        }
    }

    /**
     * Returns whatever the engine holds as its data; right after construction that is the empty
     * array set during setup.
     */
    public byte[] getBytes()
    {
        return engine.getData();
    }

    public void setChunkSize(int chunkSize)
    {
        try
        {
            engine.setChunkSize(chunkSize);
        }
        catch (CompressionError compressionerror)
        {
            throw new CompressionException(compressionerror);
        }
    }

    /**
     * The engine produces the result; this method only converts its CompressionError into a
     * CompressionException.
     */
    public String processText(String text)
    {
        try
        {
            return engine.processText(text);
        }
        catch (CompressionError compressionerror)
        {
            throw new CompressionException(compressionerror);
        }
    }

    public void flush()
    {
        try
        {
            engine.flush();
        }
        catch (CompressionError compressionerror)
        {
            throw new CompressionException(compressionerror);
        }
    }

    private CompressionEngine engine;
    private CompressionConfig config;

}
