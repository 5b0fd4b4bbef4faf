package unnamed;
// SKELETON (issue 5 replaces it)
public interface NewsSource {
    NewsItem getItem(int index);
}
