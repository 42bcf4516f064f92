package AldaNo;

/**
 * The operations the table and procedure scripts name in op="...", registered on the engine of
 * one connection.
 */
public final class VaultOperations {

    private VaultOperations() {
    }

    /** An engine for a connection's properties with every operation of the scripts registered. */
    public static EngineConfig createEngine(ConnectionConfig provider) {
        EngineConfig engine = new EngineConfig(provider.getProperties());
        // Reading a table and reading its deleted rows are the same task; the script's method
        // (GET or GETDELETED) sets the operation type.
        engine.register(new TaskService("veevavaultadoSelect", VaultConnector.class));
        engine.register(new TaskService("veevavaultadoGetDeleted", VaultConnector.class));
        return engine;
    }
}
