/*
 * Holds a definition with a name, an id, modifier names parsed from a comma-separated string,
 * source-method strings, and members keyed by their name. addMember fills the table, and getMember
 * and findDefaultMember read it back. toXml writes everything as one o element, with an sm child
 * per source method and an s or l element per member. Equality looks only at name and id.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ObjectDef {
  String name;
  public String id;
  Flags flags;
  public Vector sourceMethods;
  private Hashtable members;
  Vector modifierNames;

  ObjectDef(String name, String id, String modifiers) {
    this.name = name;
    this.id = id;
    sourceMethods = new Vector();
    members = new Hashtable();
    modifierNames = new Vector();
    // Splits on commas: "a,b,c" gives [a, b, c], "a,,b" keeps an empty middle entry, and a
    // trailing comma leaves a trailing empty name; null or "" gives no names.
    if (modifiers != null && modifiers.length() > 0) {
      int comma = modifiers.indexOf(",");
      while (comma >= 0) {
        modifierNames.addElement(modifiers.substring(0, comma));
        modifiers = modifiers.substring(comma + 1, modifiers.length());
        comma = modifiers.indexOf(",");
      }
      modifierNames.addElement(modifiers);
    }
  }

  /**
   * Members are keyed by name, so adding a second member with the same name replaces the first.
   */
  final void addMember(Member member) {
    members.put(member.name, member);
  }

  public final Member getMember(String name) {
    return (Member) members.get(name);
  }

  /**
   * Returns the first member of kind 0 that the Hashtable enumerates, or null if there is none;
   * the enumeration order is not defined, so with several kind-0 members any of them may come
   * back.
   */
  public final Member findDefaultMember() {
    Enumeration e = members.elements();
    while (e.hasMoreElements()) {
      Member m;
      if ((m = (Member) e.nextElement()).kind == 0) {
        return m;
      }
    }
    return null;
  }

  final String toXml() {
    StringBuffer sb = new StringBuffer();
    sb.append("<o id=\"").append(id).append("\" n=\"").append(name)
        .append("\" mn=\"");
    Enumeration e = modifierNames.elements();
    // The guard matters: with no names there is no trailing comma, and deleteCharAt would remove
    // the quote just written.
    if (e.hasMoreElements()) {
      while (e.hasMoreElements()) {
        sb.append((String) e.nextElement()).append(",");
      }
      sb.deleteCharAt(sb.length() - 1);
    }
    sb.append("\">");
    e = sourceMethods.elements();
    while (e.hasMoreElements()) {
      sb.append("<sm>").append((String) e.nextElement()).append("</sm>");
    }
    e = members.elements();
    while (e.hasMoreElements()) {
      Member m = (Member) e.nextElement();
      // Kind 0 members are written as s elements and every other kind as l, each with its name,
      // key, shortcut, priority and button as attributes.
      sb.append("<").append(m.kind == 0 ? "s" : "l").append(" id=\"")
          .append(m.name).append("\" k=\"").append(m.key).append("\" sc=\"")
          .append(m.shortcut).append("\" pr=\"").append(m.priority)
          .append("\" bt=\"").append(m.button).append("\"/>");
    }
    sb.append("</o>");
    return sb.toString();
  }

  /**
   * Two definitions are equal when both name and id match; modifiers, source methods and members
   * play no part.
   */
  public final boolean equals(Object obj) {
    ObjectDef object = (ObjectDef) obj;
    if (object.name.equals(this.name) && object.id.equals(this.id))
      return true;
    else
      return false;
  }

  public final String toString() {
    return name;
  }
}
