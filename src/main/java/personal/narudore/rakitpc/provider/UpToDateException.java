package personal.narudore.rakitpc.provider;

/**
 * The data server has no catalog newer than the one in use.
 */
public class UpToDateException extends Exception {
}
