/*
 * Read-only product record; fields have only getters, and the image field is returned by
 * getImageUrl.
 */
package personal.narudore.rakitpc.pcbuilder;

/**
 * Base data of a product.
 */
public class Product {
    private int id;
    private String name;
    private String brand;
    private String image;
    private int priceChange;
    private long price;

    public String getBrand() {
        return this.brand;
    }

    public int getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public long getPrice() {
        return this.price;
    }

    /**
     * An int, while price is a long.
     */
    public int getPriceChange() {
        return this.priceChange;
    }
}
