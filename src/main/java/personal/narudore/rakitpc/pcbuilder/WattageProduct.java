package personal.narudore.rakitpc.pcbuilder;

/**
 * A product with a wattage.
 */
public final class WattageProduct extends Product {
    /**
     * Never assigned in this class, so it stays 0 until set from outside.
     */
    private int wattage;

    public final int getWattage() {
        return wattage;
    }
}
