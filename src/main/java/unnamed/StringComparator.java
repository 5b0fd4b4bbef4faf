/*
 * Orders objects by their toString values in descending lexicographic order.
 */
package unnamed;

final class StringComparator implements SortOrder {
  public final int compare(Object first, Object second) {
    return second.toString().compareTo(first.toString());
  }
}
