/*
 * Unit tests for ObjectDef's XML form and default member, name lookup in ParseEvent, and the two
 * SortOrder comparators.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class FragmentsTest {
    @Test
    public void objectDefListsModifiersMethodsAndMembersAsXml() {
        ObjectDef def = new ObjectDef("Menu", "7", "a,,b");
        def.sourceMethods.addElement("open");
        def.addMember(new Member("ok", 0, "k1", 5, 1, 2));
        // A second member named "ok" replaces the first: only k2 appears in the XML.
        def.addMember(new Member("ok", 1, "k2", 6, 3, 4));
        assertEquals("<o id=\"7\" n=\"Menu\" mn=\"a,,b\"><sm>open</sm><l id=\"ok\" k=\"k2\" sc=\"6\" pr=\"3\" bt=\"4\"/></o>", def.toXml());
        assertNull(def.findDefaultMember());
        // findDefaultMember finds nothing until the member named "back" is added.
        def.addMember(new Member("back", 0, "k3", 7, 0, 0));
        assertEquals("back", def.findDefaultMember().name);
        // Null modifiers print as an empty mn attribute.
        assertEquals("<o id=\"1\" n=\"X\" mn=\"\"></o>", new ObjectDef("X", "1", null).toXml());
    }

    @Test
    public void findEntryMatchesTheNameWithoutANamespace() {
        final Vector items = new Vector();
        items.addElement(new Attribute("id", "ns"));
        items.addElement(new Attribute("id", ""));
        items.addElement(new Attribute("n", ""));
        // Overriding getItems supplies the entries. The first "id" carries a namespace, so the
        // second one is the match.
        ParseEvent event = new ParseEvent(1, "t") {
            public Vector getItems() {
                return items;
            }
        };
        assertSame(items.elementAt(1), event.findEntry("id"));
        assertNull(event.findEntry("x"));
        assertEquals(3, event.count());
        // Without the override, findEntry throws a RuntimeException.
        try {
            new ParseEvent(1, "t").findEntry("id");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void comparatorsOrderLargestScoreFirstAndStringsInReverse() {
        SortOrder scores = new IntFieldComparator();
        // Larger numbers order first. Keys are parsed as ints, so a key that is not a number
        // throws NumberFormatException.
        assertTrue(scores.compare(new Record("120", "a"), new Record("77", "b")) < 0);
        assertTrue(scores.compare(new Record("5", "a"), new Record("77", "b")) > 0);
        assertEquals(0, scores.compare(new Record("5", "a"), new Record("5", "b")));
        try {
            scores.compare(new Record("x", "a"), new Record("5", "b"));
            fail();
        } catch (NumberFormatException expected) {
        }
        SortOrder strings = new StringComparator();
        // Strings order in reverse: "c" comes before "a".
        assertTrue(strings.compare("c", "a") < 0);
        assertTrue(strings.compare("a", "b") > 0);
    }
}
