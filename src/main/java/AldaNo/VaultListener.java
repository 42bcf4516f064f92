package AldaNo;

/** The events a VaultSession raises; VaultClient relays them to a VaultEventHandler. */
public interface VaultListener {

    void onSelectionChanged(int objectModuleNumber, boolean[] booleanArray);

    void onProgress(int progress);

    void onItemAdded(String name, int index, int count, String string, boolean[] booleanArray);

    void onNamesLoaded(String[] names, boolean[] booleanArray);

    void onDataReceived(byte[] byteArray, String stringData, long count, int index);
}
