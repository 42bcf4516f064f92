package AldaNo;

/** The options a ByteStream is created with; ByteStream only keeps them. */
public interface CompressionConfig {
}
