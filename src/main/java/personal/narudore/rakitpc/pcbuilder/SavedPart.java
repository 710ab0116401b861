/*
 * A Part made with a null name, zero price and count 1.
 */
package personal.narudore.rakitpc.pcbuilder;

public class SavedPart extends Part {
    private static final long serialVersionUID = 10700;

    protected SavedPart() {
        super(null, 0);
    }
}
