package AldaNo;

/** Gives the metadata of the records a filter reads. */
interface MetadataProvider {
}
