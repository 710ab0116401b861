/*
 * Callback pair reporting that an item of type T has been selected or deselected.
 */
package personal.narudore.android;

public interface ItemCallback<T> {
    void onSelected(T item);
    void onDeselected(T item);
}
