package unnamed;

/**
 * Compares toString values with the arguments swapped, giving reverse lexicographic order.
 */
final class StringComparator implements SortOrder {
  public final int compare(Object param1, Object param2) {
    String str1 = param1.toString();
    String str2 = param2.toString();
    int result = str2.compareTo(str1);
    return result;
  }
}
