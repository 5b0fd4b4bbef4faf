package unnamed;

/** Orders two objects: negative when the first goes first, 0 when equal, positive otherwise. */
interface SortOrder {
    /**
     * Ranking.sort moves one object before another only on a positive result.
     */
    int compare(Object first, Object second);
}
