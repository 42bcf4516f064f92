package AldaNo;

/**
 * STAND-IN: not the real engine. The session behind VaultClient: keeps the settings it is given
 * and answers convert from them.
 */
class VaultSession extends EngineStandIn {

    /** Set by VaultClient while it applies the defaults. */
    public boolean configuring = false;

    VaultSession(VaultListener events, Object key) {
        super(events, key);
    }

    public void setEditable(boolean on) throws CompressionError { put("Editable", Boolean.valueOf(on)); }
    public void setText(String text) throws CompressionError { put("Text", text); }
    public void setLevel(int level) throws CompressionError { put("Level", Integer.valueOf(level)); }
    public void setMode(int mode) throws CompressionError { put("Mode", Integer.valueOf(mode)); }
    public void setPrefix(String prefix) throws CompressionError { put("Prefix", prefix); }
    public void setSuffix(String suffix) throws CompressionError { put("Suffix", suffix); }
    public void setDelimiter(String delimiter) throws CompressionError { put("Delimiter", delimiter); }

    public String convert(String text) throws CompressionError { return config(text); }
}
