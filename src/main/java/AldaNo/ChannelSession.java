package AldaNo;

/** A channel a ChannelHandler has opened. */
interface ChannelSession {
}
