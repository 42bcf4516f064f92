/*
 * Rebuilds a SecurityConfig from a source config, overriding its domain name, local flag and SSL
 * config where they are set. build picks the rebuild by the source's concrete type.
 */
package AldaNo;

class ConfigBuilder {

	/**
	 * Null means no domain override; setName and setNameAndFlag set it together with initialLocal.
	 */
	private String initialDomain = null;
	
	private boolean initialLocal = false;

	private SecurityConfig initialConfig = null;
	
	private SslConfig targetSSLConfig = null;
	
	public ConfigBuilder() {
	}

	/**
	 * Same as setNameAndFlag(name, true).
	 */
	public ConfigBuilder setName(String name) {
		initialDomain = name;
		initialLocal = true;	
		return this;
	}

	public ConfigBuilder setNameAndFlag(String name, boolean flag) {
		initialDomain = name;
		initialLocal = flag;	
		return this;
	}
	

	public ConfigBuilder setSource(SecurityConfig config) {
		initialConfig = config;
		return this;
	}

	public ConfigBuilder setTarget(SslConfig config) {
		targetSSLConfig = config;
		return this;
	}
	
	/**
	 * Example: a UserConfig source with setName("x") gives a UserConfig with domain "x", local
	 * true, and the source's user, password and mode; a null source reaches the last branch and
	 * returns null.
	 */
	public SecurityConfig build() {

		if (initialConfig instanceof UserConfig) {
			if (initialDomain != null) {
				return new UserConfig(((UserConfig) initialConfig).getUser(), initialDomain, ((UserConfig) initialConfig).getPassword(), initialLocal, 
						((UserConfig) initialConfig).getMode());
			} else if (((UserConfig) initialConfig).hasDomain()) {
				// The source has a domain but no override is set, so the user is rebuilt through
				// the constructor that takes no domain argument.
				return new UserConfig(((UserConfig) initialConfig).getUser(), 
						((UserConfig) initialConfig).getPassword(), ((UserConfig) initialConfig).getMode());
			} else {
				return initialConfig;				
			}
		} else if (initialConfig instanceof SslOnlyConfig) {
			return new SslOnlyConfig((targetSSLConfig != null) ? targetSSLConfig : ((SslOnlyConfig) initialConfig).getSslConfig());

		} else if (initialConfig instanceof SslUserConfig) {					
			if (initialDomain != null) {
				// With a domain override the password argument is null; the target SSL config wins
				// over the source's when it is set.
				return new SslUserConfig((targetSSLConfig != null) ? targetSSLConfig : 
					((SslUserConfig) initialConfig).getSslConfig(), ((SslUserConfig) initialConfig).getUser(), initialDomain, null, initialLocal);
			} else {
				return new SslUserConfig((targetSSLConfig != null) ? targetSSLConfig : 
					((SslUserConfig) initialConfig).getSslConfig(), ((SslUserConfig) initialConfig).getUser());
			}

		} else if (initialConfig instanceof DomainConfig) {
			// Uses initialDomain even when it is null.
			return new DomainConfig(initialDomain, ((DomainConfig) initialConfig).getStore());
		} else {
			return initialConfig;
		}
	}

}
