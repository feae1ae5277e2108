/*
 * Writes a plan as Graphviz dot text into the shared buffer. Each node becomes a box whose label
 * holds its name and its attributes. Nodes in progress are kept on a stack, so each edge is drawn
 * from the innermost open node. Edges that lead to children are solid; edges that only point are
 * dashed in their colour.
 */
package com.bea.xquery.util;

import java.util.Iterator;
import java.util.Stack;

/**
 * A plan as a Graphviz graph: a box per node, labelled with its name and attributes; children
 * hang off solid edges, other edges are dashed in their colour.
 */
public class DotGrapher extends PlanGrapher implements Grapher {

    public DotGrapher(StringBuffer sb) {
        super(sb);
    }

    /**
     * The names of the nodes being written, innermost last: the sources of their edges.
     */
    private Stack m_current;

    protected void start() {
        // Made fresh for each drawing; start() and finish() of nodes push and pop it, so edges
        // must be emitted while their source node is open.
        m_current = new Stack();
        m_sb.append("digraph G {\n  node [shape=box];\n");
    }

    protected void finish() {
        m_sb.append("}\n");
    }

    protected void indent() {
        m_sb.append("  ");
    }

    /**
     * Wraps s in double quotes, puts a backslash before each quote or backslash, and turns each
     * newline into the two characters backslash and n. For example, a"b on two lines becomes
     * "a\"b\nc".
     */
    private static String quote(String s) {
        StringBuffer sb = new StringBuffer("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\');
            if (c == '\n') sb.append("\\n");
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private void edgeLine(String target, String label, String style) {
        indent();
        // The source is the node on top of m_current; an empty stack here throws
        // EmptyStackException.
        m_sb.append(quote((String)m_current.peek())).append(" -> ").append(quote(target))
            .append(" [label=").append(quote(label)).append(style).append("];\n");
    }

    protected Node newNode(String inName) {
        return new Node(inName) {
            protected void start() {
                // Attributes go into the label, one "name = value" line each below the name, since
                // dot has no nested elements.
                StringBuffer label = new StringBuffer(name);
                Iterator i = attributes.iterator();
                while (i.hasNext()) {
                    Attribute a = (Attribute)i.next();
                    label.append('\n').append(a.name).append(" = ").append(a.value);
                }
                indent();
                m_sb.append(quote(name)).append(" [label=").append(quote(label.toString())).append("];\n");
                // Pushed only after the node's line is written; edges emitted before finish() use
                // this name as their source.
                m_current.push(name);
            }

            protected void finish() {
                m_current.pop();
            }
        };
    }

    protected Attribute newAttribute(String inName, String inValue) {
        return new Attribute(inName, inValue) {
            // Left empty because newNode already writes attributes into the label.
            public void appendToStringBuffer() {
                // written in the node's label
            }
        };
    }

    protected Edge newEdge(String inTarget, String inLabel, String inColor) {
        return new Edge(inTarget, inLabel, inColor) {
            protected void hardEdgeStart() {
                // A child edge gets the default solid style; its target is written as a node of
                // its own.
                edgeLine(target, label, "");
            }

            protected void hardEdgeFinish() {
            }

            protected void softEdge() {
                edgeLine(target, label, ", color=" + color + ", style=dashed");
            }
        };
    }
}
