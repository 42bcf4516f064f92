package AldaNo;

/** An event dispatched to a ChannelHandler. */
class ChannelEvent {
}
