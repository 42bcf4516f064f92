package AldaNo;

/**
 * A SEQUENCE of named fields; subclasses read and write the fields.
 */
abstract class Asn1Structure extends Asn1Element {

    protected Asn1Structure() {
        tag = 0x30;
    }
}
