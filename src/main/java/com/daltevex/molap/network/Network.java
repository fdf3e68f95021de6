/*
 * A graph whose nodes and links each have a data frame of column values, plus listener
 * registration.
 */
package com.daltevex.molap.network;

import com.daltevex.graph.Graph;
import com.daltevex.molap.dataframe.DataFrame;

public interface Network<Node, Link, Column, Value> extends Graph<Node, Link> {

    public DataFrame<Node, Column, Value> getNodeDataFrame();

    public DataFrame<Link, Column, Value> getLinkDataFrame();

    public void addNetworkListener(NetworkListener listener);

    public void removeNetworkListener(NetworkListener listener);

}
