package AldaNo;

/** A user's listener for transfer events: the same callbacks as TransferEvents. */
public interface TransferListener extends TransferEvents {
}
