package personal.narudore.rakitpc.pcbuilder;

/**
 * A product with a size in millimetres.
 */
public final class SizedProduct extends Product {
    /**
     * Never assigned in this class, so it stays 0 until set from outside.
     */
    private int sizeMm;

    public final int getSizeMm() {
        return sizeMm;
    }
}
