/*
 * Holds one news entry: title, text, image, date, link and the link's description, plus a kind
 * code that StoryScreen.showItem reads, where 1 adds an extra line of text and 2 swaps in a fixed
 * image. getImage passes the stored image through Resources.resolveImage and keeps the result for
 * later calls. toString lists every field on its own line.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class NewsItem {
  int kind;
  private String title;
  String text;
  private Image image;
  private String date;
  String url;
  private String urlDescription;

  NewsItem(String title, String text, Image image,
                    String date, String url,
                    String urlDescription, int kind) {
    this.title = title;
    this.text = text;
    this.image = image;
    this.date = date;
    this.url = url;
    this.urlDescription = urlDescription;
    this.kind = kind;
  }

  final Image getImage() {
    image = Resources.resolveImage(image);
    return image;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("date: ").append(date).append("\n");
    sb.append("title: ").append(title).append("\n");
    sb.append("text: ").append(text).append("\n");
    sb.append("url: ").append(url).append("\n");
    sb.append("url description: ").append(urlDescription).append("\n");
    // getImage is called here, so printing the item also resolves its image.
    sb.append("image: ").append(getImage().toString()).append("\n");
    return sb.toString();
  }

}
