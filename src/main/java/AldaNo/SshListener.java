package AldaNo;

/** A user's listener for SSH events: the same callbacks as SshEvents. */
public interface SshListener extends SshEvents {
}
