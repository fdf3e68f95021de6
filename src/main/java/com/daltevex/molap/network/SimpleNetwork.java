/*
 * Turns a link data frame, one row per directed link with a source node column and a target node
 * column, into a graph. Each constructor picks those two columns, derives a node data frame from
 * the link frame, registers a listener on the link frame and then calls rebuild. rebuild
 * recomputes the sorted vertex list and each node's outgoing and incoming links, then notifies
 * network listeners. Lookups of links by node read those maps, while getEdges, getFrom and getTo
 * read the link frame directly.
 */
package com.daltevex.molap.network;

import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;
import com.daltevex.molap.dataframe.SortKey;
import com.daltevex.molap.dataframe.SortOrder;
import com.daltevex.utils.UniversalComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When the link data frame changes, the network will be updated.
 */
public class SimpleNetwork<Node, Link, Column, Value> extends AbstractNetwork<Node, Link, Column, Value> {

    private DataFrame<Node, Column, Value> nodeDataFrame;

    private DataFrame<Link, Column, Value> linkDataFrame;

    private Column fromColumn;

    private Column toColumn;

    private List<Node> vertices;

    private Map<Node, List<Link>> edgesFromMap;

    private Map<Node, List<Link>> edgesToMap;

    public SimpleNetwork(DataFrame<Link, Column, Value> linkDataFrame) {
        this.linkDataFrame = linkDataFrame;

        // A column named "From" wins; otherwise the first column is the source, so columns Src,
        // Dst, Weight give Src.
        if (linkDataFrame.getColumnIndex().contains((Column) "From")) {
            this.fromColumn = (Column) "From";
        } else {
            this.fromColumn = linkDataFrame.getColumnIndex().getKey(0);
        }

        // Likewise "To", else the second column, which is Dst in that example.
        if (linkDataFrame.getColumnIndex().contains((Column) "To")) {
            this.toColumn = (Column) "To";
        } else {
            this.toColumn = linkDataFrame.getColumnIndex().getKey(1);
        }

        // Counts the to column as "Links", drilled down by the from column, then keys and orders
        // the rows ascending by it; this runs only in the constructors, not in rebuild.
        nodeDataFrame = (DataFrame<Node, Column, Value>) ((DataFrame) linkDataFrame
                .aggregate(linkDataFrame.getCount(toColumn).as("Links"))
                .drillDown(fromColumn))
                .reindexRows(fromColumn)
                .orderRows(new SortKey<Column>(fromColumn, SortOrder.ASCENDING));

        // Each change event on the link frame reruns rebuild, keeping the vertex list and link
        // maps in step with the rows.
        linkDataFrame.addDataFrameListener(new DataFrameListener<Link, Column>() {
            @Override
            public void dataFrameChanged(DataFrameEvent<Link, Column> event) {
                rebuild();
            }
        });

        // Needed before any query, since the vertex list and both maps stay null until rebuild
        // first runs.
        rebuild();
    }

    /**
     * Takes both columns as given, with no lookup of "From" or "To"; the rest matches the
     * one-argument constructor.
     */
    public SimpleNetwork(DataFrame<Link, Column, Value> linkDataFrame, Column fromColumn, Column toColumn) {
        this.linkDataFrame = linkDataFrame;
        this.fromColumn = fromColumn;
        this.toColumn = toColumn;

        nodeDataFrame = (DataFrame<Node, Column, Value>) ((DataFrame) linkDataFrame
                .aggregate(linkDataFrame.getCount(toColumn).as("Links"))
                .drillDown(fromColumn))
                .reindexRows(fromColumn)
                .orderRows(new SortKey<Column>(fromColumn, SortOrder.ASCENDING));

        linkDataFrame.addDataFrameListener(new DataFrameListener<Link, Column>() {
            @Override
            public void dataFrameChanged(DataFrameEvent<Link, Column> event) {
                rebuild();
            }
        });

        rebuild();
    }

    /**
     * Builds into locals and assigns the fields only after the loop, so the previous graph stays
     * in place until the new one is complete. Rows 1: A to B, 2: B to C and 3: A to C give a from
     * map of A:[1,3] and B:[2], a to map of B:[1] and C:[2,3], and vertices A, B, C.
     */
    private void rebuild() {
        List<Node> vertices = new ArrayList<Node>();

        Map<Node, List<Link>> edgesToMap = new HashMap<Node, List<Link>>();
        Map<Node, List<Link>> edgesFromMap = new HashMap<Node, List<Link>>();

        for (Link edge : linkDataFrame.rows()) {
            Node from = getFrom(edge);
            Node to = getTo(edge);

            List<Link> edges;

            // A node enters vertices once, when it is first seen in either map.
            if (!edgesFromMap.containsKey(from)) {
                edges = new ArrayList<Link>();

                edgesFromMap.put(from, edges);

                // A self-loop A to A adds A here only; the to branch then finds A in the from map
                // and does not add it again.
                if (!edgesToMap.containsKey(from)) {
                    vertices.add(from);
                }
            } else {
                edges = edgesFromMap.get(from);
            }

            edges.add(edge);

            if (!edgesToMap.containsKey(to)) {
                edges = new ArrayList<Link>();

                edgesToMap.put(to, edges);

                if (!edgesFromMap.containsKey(to)) {
                    vertices.add(to);
                }
            } else {
                edges = edgesToMap.get(to);
            }

            edges.add(edge);
        }

        // Sorting makes vertex order follow the comparator rather than the order in which rows
        // first mention each node.
        Collections.sort(vertices, new UniversalComparator());

        this.vertices = vertices;
        this.edgesToMap = edgesToMap;
        this.edgesFromMap = edgesFromMap;

        // Listeners are told only after all three fields hold the new graph.
        notifyNetworkChanged();
    }

    @Override
    public DataFrame<Node, Column, Value> getNodeDataFrame() {
        return nodeDataFrame;
    }

    @Override
    public DataFrame<Link, Column, Value> getLinkDataFrame() {
        return linkDataFrame;
    }

    @Override
    public Iterable<Node> getVertices() {
        return vertices;
    }

    /**
     * Reads the link frame's rows directly instead of the lists built by rebuild.
     */
    @Override
    public Iterable<Link> getEdges() {
        return linkDataFrame.rows();
    }

    @Override
    public Node getFrom(Link edge) {
        return (Node) linkDataFrame.getValueAt(edge, fromColumn);
    }

    @Override
    public Node getTo(Link edge) {
        return (Node) linkDataFrame.getValueAt(edge, toColumn);
    }

    @Override
    public Iterable<Link> getEdgesTo(Node node) {
        // A node with no incoming links gets an empty list.
        return edgesToMap.containsKey(node) ? edgesToMap.get(node) : Collections.<Link>emptyList();
    }

    @Override
    public Iterable<Link> getEdgesFrom(Node node) {
        // Empty for a node with no outgoing links.
        return edgesFromMap.containsKey(node) ? edgesFromMap.get(node) : Collections.<Link>emptyList();
    }
}
