package AldaNo;

/** The handler a ChannelHandler binds to a service name. */
interface MessageHandler {
}
