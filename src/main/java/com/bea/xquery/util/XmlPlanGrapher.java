/*
 * Writes a plan as XML inside a plan element. Nodes open and close node elements, and attributes
 * become empty attribute elements. Edges to children wrap the child in an edge element, while
 * pointing edges are empty elements that name their target and colour. The indentation level
 * follows the nesting, two spaces a level.
 */
package com.bea.xquery.util;

/**
 * A plan as XML: nested node elements with their attributes; a child sits in the edge that
 * leads to it, and an edge that only points names its target.
 */
public class XmlPlanGrapher extends PlanGrapher implements Grapher {

    public XmlPlanGrapher(StringBuffer sb) {
        super(sb);
    }

    protected void start() {
        // Level 1 because every node element sits inside the plan element.
        m_indentationLevel = 1;
        m_sb.append("<plan>\n");
    }

    protected void finish() {
        m_sb.append("</plan>\n");
    }

    protected void indent() {
        for (int i = 0; i < m_indentationLevel; i++) {
            m_sb.append("  ");
        }
    }

    /**
     * Escapes <, & and the double quote so text fits in a double-quoted attribute; > is left as it
     * is. Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') sb.append("&lt;");
            else if (c == '&') sb.append("&amp;");
            else if (c == '"') sb.append("&quot;");
            else sb.append(c);
        }
        return sb.toString();
    }

    protected Node newNode(String inName) {
        return new Node(inName) {
            protected void start() {
                indent();
                m_sb.append("<node name=\"").append(escape(name)).append("\">\n");
                m_indentationLevel++;
            }

            protected void finish() {
                // Decremented before indenting so the closing tag lines up with its opening tag.
                m_indentationLevel--;
                indent();
                m_sb.append("</node>\n");
            }
        };
    }

    protected Attribute newAttribute(String inName, String inValue) {
        return new Attribute(inName, inValue) {
            public void appendToStringBuffer() {
                indent();
                m_sb.append("<attribute name=\"").append(escape(name)).append("\" value=\"")
                    .append(escape(value)).append("\"/>\n");
            }
        };
    }

    protected Edge newEdge(String inTarget, String inLabel, String inColor) {
        return new Edge(inTarget, inLabel, inColor) {
            protected void hardEdgeStart() {
                indent();
                m_sb.append("<edge label=\"").append(escape(label)).append("\">\n");
                // The child's node element nests one level inside this edge element until
                // hardEdgeFinish closes it.
                m_indentationLevel++;
            }

            protected void hardEdgeFinish() {
                m_indentationLevel--;
                indent();
                m_sb.append("</edge>\n");
            }

            protected void softEdge() {
                indent();
                // Self-closed: the target is only named here, not nested.
                m_sb.append("<edge label=\"").append(escape(label)).append("\" target=\"")
                    .append(escape(target)).append("\" color=\"").append(color).append("\"/>\n");
            }
        };
    }
}
