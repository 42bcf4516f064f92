package AldaNo;

/** The progress record FileTransferState carries for one upload or download. */
public class TransferProgress {
}
