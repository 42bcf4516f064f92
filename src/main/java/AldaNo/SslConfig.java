package AldaNo;

/** The SSL settings a SecurityConfig authenticates with. */
class SslConfig {
}
