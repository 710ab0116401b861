package personal.narudore.rakitpc.pcbuilder;

/**
 * A product with a type.
 */
public final class TypedProduct extends Product {
    /**
     * Never assigned in this class, so it stays null until set from outside.
     */
    private String type;

    public final String getType() {
        return type;
    }
}
