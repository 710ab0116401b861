package personal.narudore.rakitpc.pcbuilder;

/**
 * A product with CPU socket details.
 */
public final class SocketProduct extends Product {
    /**
     * Never assigned in this class, so it stays null until set from outside.
     */
    private String socketDetail;

    public final String getSocketDetail() {
        return socketDetail;
    }
}
