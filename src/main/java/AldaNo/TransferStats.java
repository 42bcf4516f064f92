/*
 * Mutable byte counters for data in and out plus a count, all starting at zero.
 */
package AldaNo;

class TransferStats {

	long bytesIn = 0;
	long bytesOut = 0;
	int count;

}
