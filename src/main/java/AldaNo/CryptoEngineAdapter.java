/*
 * Owns one CryptoEngine, gives it fixed defaults at construction, exposes its text processing, and
 * forwards each event the engine raises to an optional EngineListener. The adapter hands itself to
 * the engine as its event sink, so engine events arrive at the fire methods below and are relayed
 * only when a listener is set.
 */
package AldaNo;

/**
 * Wraps a crypto engine and forwards its events to an optional listener.
 *
 */
public class CryptoEngineAdapter implements EngineEvents {
  private CryptoEngine cryptoEngine;
  /**
   * When null, events are still received from the engine but dropped.
   */
  private EngineListener listener = null;

  /**
   * Both shorter constructors chain to the three-argument one, so all defaults are set in one
   * place.
   */
  public CryptoEngineAdapter() {
    this(null);
  }

  public CryptoEngineAdapter(EngineListener listener) {
    this(listener, null);
  }

  public CryptoEngineAdapter(EngineListener listener, Object context) {
    this.listener = listener;
    try {
      // Without a context, the adapter itself is passed as the context as well as the event sink.
      cryptoEngine = new CryptoEngine(this, (context == null) ? this : context);
      // The engine's initializing flag stays true while the defaults below are applied and is
      // cleared after the try block, whether or not a setter failed.
      cryptoEngine.initializing = true;
      cryptoEngine.setDetached(false);
      cryptoEngine.setInputFile("");
      cryptoEngine.setIncludeChain(false);
      cryptoEngine.setInputMessage("");
      cryptoEngine.setOutputFile("");
      cryptoEngine.setCertStore("");
      cryptoEngine.setCertStorePassword("");
      cryptoEngine.setEncryptionAlgorithm("3DES");
      cryptoEngine.setRecipientCertStore("");
      cryptoEngine.setRecipientCertSubject("");
      cryptoEngine.setCertStoreType(0);
      cryptoEngine.setCertSubject("");
      cryptoEngine.setSignerCertStore("");
      cryptoEngine.setSignerCertSubject("");
      cryptoEngine.setSignerCertPassword("");
      cryptoEngine.setHeaders("");
      cryptoEngine.setContentType("");
      cryptoEngine.setMessageId("");
      cryptoEngine.setOutputMessage("");
      cryptoEngine.setPrivateKey("");
      cryptoEngine.setPrivateKeyPassword("");
      cryptoEngine.setCharset("");
      cryptoEngine.setOverwrite(false);
      cryptoEngine.setContentEncoding("");
      cryptoEngine.setSignatureFile("");
      cryptoEngine.setTextEncoding("");
      cryptoEngine.setSubject("");
      cryptoEngine.setSender("");
      cryptoEngine.setRecipient("");
      cryptoEngine.setLabel("");
      cryptoEngine.setCompress(false);
      cryptoEngine.setArmor(false);
      cryptoEngine.setKeyId("");
      cryptoEngine.setPassphrase("");
      cryptoEngine.setTempPath("");
      cryptoEngine.setVerbose(false);
      cryptoEngine.setComment("");
      cryptoEngine.setHashAlgorithm("sha-256");
      cryptoEngine.setCompressionLevel(0);
      cryptoEngine.setKeyFile("");
      cryptoEngine.setKeyPassword("");
      cryptoEngine.setTimeout(60);
      cryptoEngine.setUser("");
      cryptoEngine.setPassword("");
      cryptoEngine.setOptions("");
    } catch (CompressionError ce) {
    }
    // A CompressionError from any setter skips the remaining setters but is not rethrown, so
    // construction still completes.
    cryptoEngine.initializing = false;
  }

  /**
   * Returns the engine's result; a checked CompressionError from the engine is rethrown wrapped in
   * an unchecked CompressionException, so this method declares no exceptions.
   */
  public String processText(String text) {
    String result = "";
    try {
      result = cryptoEngine.processText(text);
    } catch (CompressionError ce) {
      throw new CompressionException(ce);
    }
    return result;
  }

  @Override
  public void fireInfo(int err, String msg) {
    if (listener != null) {
      listener.fireInfo(err, msg);
    }
  }

  @Override
  public void fireWarning(int err, String msg) {
    if (listener != null) {
      listener.fireWarning(err, msg);
    }
  }

  @Override
  public void fireError(int err, String msg) {
    if (listener != null) {
      listener.fireError(err, msg);
    }
  }

  /**
   * The results array is passed through as is, so values a listener stores in it are visible to
   * the code that raised the event.
   */
  @Override
  public void fireConfirm(String src, boolean[] results) {
    if (listener != null) {
      listener.fireConfirm(src, results);
    }
  }

  @Override
  public void fireItemComplete(String fileName, String utime, String ctime, String atime, String message, boolean success) {
    if (listener != null) {
      listener.fireItemComplete(fileName, utime, ctime, atime, message, success);
    }
  }

  @Override
  public void fireVerify(byte[] buffer, String stage, String command, String fileSize, boolean[] results) {
    if(listener != null) {
      listener.fireVerify(buffer, stage, command, fileSize, results);
    }
  }

  @Override
  public void fireLog(String text) {
    if(listener != null) {
      listener.fireLog(text);
    }
  }

  @Override
  public void fireProgress(int which, long pct, int len, byte[] str) {
    if (listener != null) {
      listener.fireProgress(which, pct, len, str);
    }
  }

}
