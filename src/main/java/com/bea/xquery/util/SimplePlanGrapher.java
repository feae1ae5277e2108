/*
 * Writes a plan as indented plain text into the shared buffer. Each hook prints one line at the
 * current level, two spaces a level. The level rises inside a node and inside an edge that leads
 * to a child, and falls back when they finish, so start and finish calls must pair.
 */
package com.bea.xquery.util;

/**
 * A plan as an indented text tree: each node, its attributes below it, its children below their
 * edge labels.
 */
public class SimplePlanGrapher extends PlanGrapher implements Grapher {

    public SimplePlanGrapher(StringBuffer sb) {
        super(sb);
    }

    protected void start() {
        // Level 0 prints the root flush left.
        m_indentationLevel = 0;
    }

    protected void finish() {
    }

    protected void indent() {
        for (int i = 0; i < m_indentationLevel; i++) {
            m_sb.append("  ");
        }
    }

    protected Node newNode(String inName) {
        return new Node(inName) {
            protected void start() {
                indent();
                m_sb.append(name).append('\n');
                // The node's attributes and edges print one level deeper.
                m_indentationLevel++;
            }

            protected void finish() {
                m_indentationLevel--;
            }
        };
    }

    protected Attribute newAttribute(String inName, String inValue) {
        return new Attribute(inName, inValue) {
            public void appendToStringBuffer() {
                indent();
                m_sb.append(name).append(" = ").append(value).append('\n');
            }
        };
    }

    protected Edge newEdge(String inTarget, String inLabel, String inColor) {
        return new Edge(inTarget, inLabel, inColor) {
            protected void hardEdgeStart() {
                indent();
                // The child then prints below the label. Example: root R with edge "in" to child C
                // gives "R", "  [in]", "    C".
                m_sb.append('[').append(label).append("]\n");
                m_indentationLevel++;
            }

            protected void hardEdgeFinish() {
                m_indentationLevel--;
            }

            protected void softEdge() {
                indent();
                // A pointing edge does not nest its target; it names the target on the same line.
                m_sb.append('[').append(label).append("] -> ").append(target).append('\n');
            }
        };
    }
}
