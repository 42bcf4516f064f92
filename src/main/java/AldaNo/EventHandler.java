package AldaNo;

/** A user's handler for engine log events: the same callbacks as EngineEventListener. */
public interface EventHandler extends EngineEventListener {
}
