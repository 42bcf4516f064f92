package AldaNo;

/** The name VaultQuery builds its errors by; the same builder as ErrorBuilder. */
public class ErrorFactory extends ErrorBuilder {
}
