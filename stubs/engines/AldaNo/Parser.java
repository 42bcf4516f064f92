package AldaNo;

/**
 * STAND-IN: not the real engine. The parser behind ListenerForwarder: keeps the settings it is
 * given and answers translate from them.
 */
class Parser extends EngineStandIn {

    Parser(ParserCallback events, Object key) {
        super(events, key);
    }

    public void setEnabled(boolean on) throws CompressionError { put("Enabled", Boolean.valueOf(on)); }
    public void setFlags(int flags) throws CompressionError { put("Flags", Integer.valueOf(flags)); }
    public void setLevel(int level) throws CompressionError { put("Level", Integer.valueOf(level)); }
    public void setPrefix(String prefix) throws CompressionError { put("Prefix", prefix); }
    public void setOffset(int offset) throws CompressionError { put("Offset", Integer.valueOf(offset)); }
    public void setSuffix(String suffix) throws CompressionError { put("Suffix", suffix); }

    public String translate(String text) throws CompressionError { return config(text); }
}
