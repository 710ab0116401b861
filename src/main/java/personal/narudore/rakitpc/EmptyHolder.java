/*
 * An empty, package-private final class with no fields or methods.
 */
package personal.narudore.rakitpc;

final class EmptyHolder {}
