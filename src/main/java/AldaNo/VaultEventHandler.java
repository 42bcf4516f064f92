package AldaNo;

/** A user's handler for VaultSession events: the same callbacks as VaultListener. */
public interface VaultEventHandler extends VaultListener {
}
