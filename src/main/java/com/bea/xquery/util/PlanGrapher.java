/*
 * Collects a graph of named nodes with attributes and edges, then writes it into a caller-supplied
 * StringBuffer in a format that subclasses define through the abstract start, finish, indent and
 * element hooks. The constructor calls start() at once. Callers then add nodes, attributes and
 * edges by name and end with close(), which renders from the first node added and then calls
 * finish(). A hard edge (empty color) renders its target node inline at that point, nested inside
 * the source. A soft edge ("tomato" or "green") only calls softEdge. toString returns the buffer's
 * current text.
 */
package com.bea.xquery.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PlanGrapher {

    /**
     * close() starts rendering from this node, so a node added later appears only if the rendering
     * of some edge writes it.
     */
    protected Node m_root = null;
    protected Map m_nodes = HashFactory.createMap(); // name -> Node
    /**
     * The same buffer the caller passed in; subclasses append to it, and toString reads it.
     */
    protected StringBuffer m_sb;
    protected int m_indentationLevel;

    public PlanGrapher(StringBuffer sb) {
        m_sb = sb;
        // start() runs inside the superclass constructor, before a subclass's field initializers
        // run, so an override cannot rely on subclass fields.
        this.start();
    }

    protected abstract void start();
    protected abstract void finish();
    protected abstract void indent();

    public void close() {
        // With no node added, m_root is still null and this throws NullPointerException.
        m_root.appendToStringBuffer();
        this.finish();
    }

    public String toString() {
        return m_sb.toString();
    }

    public void node(String name) {
        // The node is created before the duplicate check, so newNode runs even for a name that is
        // then rejected with an Error.
        Node node = this.newNode(name);
        if (m_nodes.containsKey(name)) {
            throw new Error("duplicate node '"+name+"'");
        }
        m_nodes.put(name, node);
        // Only the first node registered becomes the root; later calls leave it unchanged.
        if (m_root == null) {
            m_root = node;
        }
    }

    public void attribute(String node, String name, String value) {
        if (!m_nodes.containsKey(node)) {
            throw new Error("no node '"+node+"' for attribute '"+name+"'");
        }
        Node nodeObj = (Node)m_nodes.get(node);
        nodeObj.attributes.add(this.newAttribute(name, value));
    }

    /**
     * Only the source node must exist now. The target is looked up by name only when the edge is
     * rendered, so an edge may name a node that is added afterwards.
     */
    public void edge(String from, String to, String label, String color) {
        if (!m_nodes.containsKey(from)) {
            throw new Error("no node '"+from+"' for edge '"+label+"'");
        }
        Node nodeObj = (Node)m_nodes.get(from);
        nodeObj.edges.add(this.newEdge(to, label, color));
    }

    abstract class Node {

        String name;
        List attributes;
        List edges;

        public Node(String inName) {
            name = inName;
            attributes = new ArrayList();
            edges = new ArrayList();
        }

        /**
         * Writes this node's own start, then every attribute and every edge in insertion order,
         * then its own finish. These start and finish calls are the Node hooks, not the outer
         * grapher's.
         */
        public void appendToStringBuffer() {
            start();
            attributes();
            edges();
            finish();
        }

        protected abstract void start();
        protected abstract void finish();

        protected void attributes() {
            Iterator i = attributes.iterator();
            while (i.hasNext()) {
                Attribute attribute = (Attribute)i.next();
                attribute.appendToStringBuffer();
            }
        }

        protected void edges() {
            Iterator i = edges.iterator();
            while (i.hasNext()) {
                Edge edge = (Edge)i.next();
                edge.appendToStringBuffer();
            }
        }
    }

    abstract class Attribute {

        String name;
        String value;

        public Attribute(String inName, String inValue) {
            name = inName;
            value = inValue;
        }

        public abstract void appendToStringBuffer();
    }

    abstract class Edge {

        String target;
        String label;
        String color;

        public Edge(String inTarget, String inLabel, String inColor) {
            target = inTarget;
            label = inLabel;
            color = inColor;
        }

        public void appendToStringBuffer() {
            // A hard edge writes the whole target node nested inside the source, so a node reached
            // by two hard edges is written twice. A target name that was never added fails here
            // with NullPointerException.
            if (color.equals("")) {
                hardEdgeStart();
                ((Node)m_nodes.get(target)).appendToStringBuffer();
                hardEdgeFinish();
            } else if (color.equals("tomato") ||
                       color.equals("green")) {
                softEdge();
            } else {
                // Any color other than "", "tomato" or "green" stops rendering with an Error.
                throw new Error("illegal edge color '"+color+"'");
            }
        }

        protected abstract void hardEdgeStart();
        protected abstract void hardEdgeFinish();
        protected abstract void softEdge();
    }

    protected abstract Node newNode(String inName);
    protected abstract Attribute newAttribute(String inName, String inValue);
    protected abstract Edge newEdge(String inTarget, String inLabel, String inColor);

}
