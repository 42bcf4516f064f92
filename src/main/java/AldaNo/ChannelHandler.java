/*
 * Contract for opening channel sessions from a config, binding message handlers per service,
 * handling events and closing.
 */
package AldaNo;

abstract class ChannelHandler {

	public abstract ChannelSession openChannel(SessionConfig config) throws Exception;

	public abstract void bind(String service, MessageHandler handler);

	public abstract void close() throws Exception;

	public abstract void handleEvent(ChannelEvent event);

}
