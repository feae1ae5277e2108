/*
 * Live, read-only view over a parent's child list: it holds the same ArrayList, so later adds and
 * removes show at once, and out-of-range indexes give null.
 */
package com.bea.xquery.dom;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final public class XQueryDOM_NodeList implements NodeList
{

  private final ArrayList m_list;

  XQueryDOM_NodeList(ArrayList list)
  {
    m_list = list;
  }

  public Node item(int index)
  {
    return ((index >= 0 && index < getLength()) ? (Node)m_list.get(index)
        : null);
  }

  public int getLength()
  {
    return (m_list.size());
  }

}
