/*
 * Checks three unique indexes that map keys to addresses: DefaultUniqueIndex keeps constructor
 * order, IntegerUniqueIndex covers an inclusive integer range, and SortedUniqueIndex lists keys
 * sorted but keeps their constructor positions as addresses. The tests cover head and tail,
 * removal, union and intersection, lookups of missing keys, string forms, and repeated or null
 * keys.
 */
package com.daltevex.molap.index;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class IndexesTest {

    /** Keys in index order, each with its address: "key:address". */
    private static <K> List<String> addressed(UniqueIndex<K> index) {
        List<String> list = new ArrayList<String>();
        for (K key : index.keys()) {
            list.add(key + ":" + index.getAddress(key));
        }
        return list;
    }

    /** Keys sorted, for results whose order follows hashing. */
    private static List<String> sorted(UniqueIndex<?> index) {
        List<String> list = new ArrayList<String>();
        for (Object key : index.keys()) {
            list.add(String.valueOf(key));
        }
        Collections.sort(list);
        return list;
    }

    @Test
    public void indexes() {
        DefaultUniqueIndex<String> abc = new DefaultUniqueIndex<String>("a", "b", "c");
        assertEquals(Arrays.asList("a:0", "b:1", "c:2"), addressed(abc));
        assertEquals(Arrays.asList("a:0", "b:1"), addressed(abc.head(2)));
        // Tail runs from the last key backwards and keeps the original addresses.
        assertEquals(Arrays.asList("c:2", "b:1"), addressed(abc.tail(2)));
        // Removal returns an index in which c keeps address 2, so addresses can have gaps.
        assertEquals(Arrays.asList("a:0", "c:2"), addressed(abc.remove("b")));

        // The range 3..5 is inclusive, so it has three keys at addresses 0..2.
        IntegerUniqueIndex range = new IntegerUniqueIndex(3, 5);
        assertEquals(Arrays.asList("3:0", "4:1", "5:2"), addressed(range));
        assertEquals(3, range.getSize());
        assertEquals(Arrays.asList("3:0", "4:1"), addressed(range.head(2)));
        // Unlike the default index, the range tail is ascending and renumbered from 0.
        assertEquals(Arrays.asList("4:0", "5:1"), addressed(range.tail(2)));

        SortedUniqueIndex<String> sorted = new SortedUniqueIndex<String>("c", "a", "b");
        // "c" was passed first, so it keeps address 0 although it is listed last.
        assertEquals(Arrays.asList("a:1", "b:2", "c:0"), addressed(sorted));
        assertEquals(Arrays.asList("a:1", "b:2"), addressed(sorted.head(2)));
        assertEquals(Arrays.asList("b:2", "c:0"), addressed(sorted.tail(2)));

        // The two ranges overlap at 5, which appears once in the union.
        assertEquals(Arrays.asList("3", "4", "5", "6"), sorted(range.union(new IntegerUniqueIndex(5, 6))));
        assertEquals(Arrays.asList("4", "5"), sorted(range.intersection(new IntegerUniqueIndex(4, 9))));
        assertEquals(Arrays.asList("a", "b", "c", "d"), sorted(sorted.union(new DefaultUniqueIndex<String>("d", "a"))));
        assertEquals(Arrays.asList("b", "c"), sorted(sorted.intersection(abc.remove("a"))));
    }

    @Test
    public void missingKeysAndAddresses() {
        DefaultUniqueIndex<String> abc = new DefaultUniqueIndex<String>("a", "b", "c");
        assertEquals(-1, abc.getAddress("x"));
        // An address past the end gives null rather than throwing.
        assertNull(abc.getKey(3));
        assertEquals(-1, new IntegerUniqueIndex(3, 5).getAddress(6));
        assertEquals(-1, new SortedUniqueIndex<String>("a").getAddress("x"));

        DefaultUniqueIndex<String> withoutB = abc.remove("b");
        assertFalse(withoutB.contains("b"));
        assertEquals(-1, withoutB.getAddress("b"));
        // remove returns a new index and leaves abc unchanged.
        assertTrue(abc.contains("b"));

        assertEquals("DefaultUniqueIndex{a,c}", withoutB.toString());
        assertEquals("SortedUniqueIndex{a,b}", new SortedUniqueIndex<String>("b", "a").toString());
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(new SortedUniqueIndex<String>("b", "a").keysArray()));
    }

    @Test
    public void repeatedAndNullKeys() {
        try {
            new DefaultUniqueIndex<String>("a", "b", "a");
            fail("a repeats");
        } catch (IllegalStateException expected) {
            // The message names the repeated key and the address of its second occurrence, 2.
            assertEquals("Index not unique for value a (address=2)", expected.getMessage());
        }
        try {
            new SortedUniqueIndex<String>("a", "a");
            fail("a repeats");
        } catch (IllegalStateException expected) {
            assertEquals("Index not unique", expected.getMessage());
        }

        List<String> keys = Arrays.asList("a", null, "a", "b");
        // In both cases the repeated "a" is skipped without an exception. With false the null is
        // skipped too and b moves up to 1; with true the null is kept at 1.
        assertEquals(Arrays.asList("a:0", "b:1"), addressed(new DefaultUniqueIndex<String>(keys, false)));
        assertEquals(Arrays.asList("a:0", "null:1", "b:2"), addressed(new DefaultUniqueIndex<String>(keys, true)));
        DefaultUniqueIndex<String> fromList = new DefaultUniqueIndex<String>(Arrays.asList("a", "b", "a", "c"));
        // The list constructor also skips the repeated "a", leaving three keys.
        assertEquals(Arrays.asList("a:0", "b:1", "c:2"), addressed(fromList));
        assertEquals(3, fromList.getSize());
    }
}
