/*
 * Tests a network built from a link frame whose first column is each link's source and whose
 * second column is its target. Each link's row key in the frame serves as its edge id. The tests
 * check vertices, edges per vertex, link endpoints and a node frame that counts outgoing links.
 * They also check that the network follows a filter placed on the link frame, and that column
 * names other than From and To still work.
 */
package com.daltevex.molap.network;

import static com.daltevex.molap.TestLists.list;

import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DefaultDataFrameFactory;
import com.daltevex.molap.series.SeriesFactory;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class NetworkTest {

    /**
     * Builds a two-column link frame from parallel arrays, so row i holds the link from[i] ->
     * to[i] and its integer row key i is the edge id the network reports.
     */
    private static DataFrame<Integer, Object, Object> links(String fromName, String toName, Object[] from, Object[] to) {
        return new DefaultDataFrameFactory().fromColumnSeries(SeriesFactory.create(fromName, from),
                SeriesFactory.create(toName, to));
    }

    @Test
    public void network() {
        // links 0: C->A, 1: A->B, 2: A->D, 3: B->C
        SimpleNetwork<String, Integer, Object, Object> network = new SimpleNetwork<String, Integer, Object, Object>(
                links("From", "To", new Object[]{"C", "A", "A", "B"}, new Object[]{"A", "B", "D", "C"}));

        // The node frame holds one row per source vertex, with its outgoing link count in "Links":
        // A is the source of links 1 and 2, giving 2, and C of link 0, giving 1. D is never a
        // source and gets no row.
        DataFrame<String, Object, Object> nodes = network.getNodeDataFrame();
        // Rows come out as A, B, C, not in the first-appearance order C, A, B of the link frame.
        assertEquals(Arrays.asList("A", "B", "C"), list(nodes.rows()));
        assertEquals(2L, nodes.getValueAt("A", "Links"));
        assertEquals(1L, nodes.getValueAt("C", "Links"));

        // D has only an incoming link and is still a vertex
        assertEquals(Arrays.asList("A", "B", "C", "D"), list(network.getVertices()));
        // Edge lists hold link-frame row keys, and a vertex without links in that direction gives
        // an empty list rather than failing.
        assertEquals(Arrays.asList(1, 2), list(network.getEdgesFrom("A")));
        assertEquals(Arrays.asList(0), list(network.getEdgesTo("A")));
        assertEquals(Arrays.asList(2), list(network.getEdgesTo("D")));
        assertEquals(Arrays.asList(), list(network.getEdgesFrom("D")));
        // The endpoints of a link are read back from its row: link 3 is B->C.
        assertEquals("B", network.getFrom(3));
        assertEquals("C", network.getTo(3));
    }

    @Test
    public void networkFollowsLinkFrameChanges() {
        // The network is built on the filtered view of the link frame, so hiding rows through this
        // filter changes the network without rebuilding it.
        SimpleFilter<Integer> filter = new SimpleFilter<Integer>();
        DataFrame<Integer, Object, Object> linkFrame = links("From", "To",
                new Object[]{"A", "A", "B"}, new Object[]{"B", "C", "C"}).filter(filter);
        SimpleNetwork<String, Integer, Object, Object> network = new SimpleNetwork<String, Integer, Object, Object>(linkFrame);
        // A one-element array lets the anonymous listener increment a count that the test method
        // can then read.
        final int[] notified = {0};
        network.addNetworkListener(new NetworkListener() {
            @Override
            public void networkChanged() {
                notified[0]++;
            }
        });

        // Hides links 0 (A->B) and 2 (B->C), leaving only link 1 (A->C).
        filter.setFiltered(Arrays.asList(0, 2), Collections.<Integer>emptyList(), null);

        // One filter change gives exactly one notification.
        assertEquals(1, notified[0]);
        assertEquals(Arrays.asList(1), list(network.getEdges()));
        // B lost both of its links and drops out of the vertices, while C stays through its
        // incoming link 1.
        assertEquals(Arrays.asList("A", "C"), list(network.getVertices()));
        assertEquals(Arrays.asList(1), list(network.getEdgesTo("C")));
        assertEquals(Arrays.asList(), list(network.getEdgesFrom("B")));
        // A is now the only source, with the single link 1.
        assertEquals(Arrays.asList("A"), list(network.getNodeDataFrame().rows()));
        assertEquals(1L, network.getNodeDataFrame().getValueAt("A", "Links"));
    }

    @Test
    public void columnsZeroAndOneWithoutFromAndTo() {
        // The columns are not named From and To, so the network takes column 0 as the source and
        // column 1 as the target.
        SimpleNetwork<String, Integer, Object, Object> network = new SimpleNetwork<String, Integer, Object, Object>(
                links("src", "dst", new Object[]{"X", "Y"}, new Object[]{"Y", "Z"}));

        assertEquals("X", network.getFrom(0));
        assertEquals("Z", network.getTo(1));
        // X and Y are the sources of the two links, and Z is only a target, so it has no node row.
        assertEquals(Arrays.asList("X", "Y"), list(network.getNodeDataFrame().rows()));
    }
}
