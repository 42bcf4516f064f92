package AldaNo;

/**
 * A listener for the events CryptoEngineAdapter forwards; the same events the engine reports.
 */
public interface EngineListener extends EngineEvents {
}
