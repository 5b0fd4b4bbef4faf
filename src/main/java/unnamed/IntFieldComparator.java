/*
 * Orders Record objects by their sortKey parsed as an int, largest first, so 7 sorts before 3; a
 * key that is not a number makes parseInt throw NumberFormatException.
 */
package unnamed;

final class IntFieldComparator implements SortOrder {
  public final int compare(Object first, Object second) {
    int f = Integer.parseInt(((Record) first).sortKey);
    int s = Integer.parseInt(((Record) second).sortKey);
    if (f < s) {
      return 1;
    } else if (f == s) {
      return 0;
    } else {
      return -1;
    }
  }
}
