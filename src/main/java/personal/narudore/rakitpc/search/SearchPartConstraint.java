/*
 * A serializable filter that the search dialog fills and the part list applies product by product.
 * It survives in a Bundle between openings. With no fields set, the defaults (no words, price 0 to
 * Integer.MAX_VALUE, no brand) admit every product.
 */
package personal.narudore.rakitpc.search;

import java.io.Serializable;

import personal.narudore.rakitpc.pcbuilder.Product;

/**
 * What the search form asks of a product: every word of the name, a price range and a brand.
 * The raw price texts are kept so the form can show them again.
 */
public class SearchPartConstraint implements Serializable {
    private static final long serialVersionUID = 1;

    public String name;
    /** Lowercased words that must all appear in the product name; null matches any name. */
    public String[] nameConstraints;
    public int minPrice;
    public String minPriceStr;
    public int maxPrice = Integer.MAX_VALUE;
    public String maxPriceStr;
    /** "" or null matches any brand. */
    public String brand;

    /**
     * The number in the text, or -1 when the text is not a whole number.
     */
    public static int parseIntOrNegative(String text) {
        try {
            // Surrounding spaces are trimmed, so " 250 " gives 250, while "2.5" or "" gives -1.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean matches(Product product) {
        if (nameConstraints != null) {
            // Only the product name is lowercased here, so nameConstraints must already be
            // lowercase to match.
            String productName = product.getName().toLowerCase();
            for (String word : nameConstraints) {
                if (!productName.contains(word)) return false;
            }
        }
        // Both bounds are inclusive, so with min 100 and max 200 the prices 100 and 200 both pass.
        if (product.getPrice() < minPrice || product.getPrice() > maxPrice) return false;
        // The brand comparison ignores case, and a product with a null brand fails any non-empty
        // brand.
        return brand == null || brand.isEmpty() || brand.equalsIgnoreCase(product.getBrand());
    }
}
