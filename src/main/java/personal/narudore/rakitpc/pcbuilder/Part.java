/*
 * One component line in a build: a name, a unit price and a quantity whose product is returned by
 * subtotal. socket and type start null and are filled by PCBuild setters.
 */
package personal.narudore.rakitpc.pcbuilder;

import java.io.Serializable;

/**
 * One of the many Computer Components.
 */
public class Part implements Serializable {
    private static final long serialVersionUID = 10700;
    public String name;
    public long price;
    public int count;
    public boolean customized;
    public CpuSocket socket;
    public PartType type;

    public Part(String name, long price) {
        // Defaults the quantity to 1.
        this(name, price, 1);
    }

    public Part(String name, long price, int count) {
        this.name = name;
        this.price = price;
        this.count = count;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public final long subtotal() {
        // Unit price times quantity in long arithmetic; for example, price 250,000 with count 2
        // gives 500,000.
        return this.price * this.count;
    }
}
