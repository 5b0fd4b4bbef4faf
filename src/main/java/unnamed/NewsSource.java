package unnamed;

/**
 * Where StoryScreen gets its items; the host hands one in and tells StoryScreen how many there
 * are with setPageCount.
 */
public interface NewsSource {
    /** The item at index, 0 <= index < the page count given to StoryScreen. */
    NewsItem getItem(int index);
}
