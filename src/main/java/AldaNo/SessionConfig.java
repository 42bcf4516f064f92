package AldaNo;

/** The session settings a ChannelHandler opens a channel with. */
class SessionConfig {
}
