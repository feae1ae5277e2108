/*
 * The empty sequence type: it has no children, no typed value, no descendants and no item types,
 * its quantifier is 0, and it is a subtype only of itself.
 */
package com.bea.xquery.types;

import java.io.ObjectStreamException;
import java.util.Set;

/**
 * The empty sequence, EMPTY.
 */
final class XQueryTypeEmptyNode extends XQueryTypeNode
{
  XQueryTypeEmptyNode()
  {
  }

  XQueryTypeNode children(Set seen, int depth)
  {
    return null;
  }

  XQueryTypeNode data()
  {
    return null;
  }

  XQueryTypeNode descendants(Set seen, boolean internal)
  {
    return null;
  }

  boolean isSubtypeOf(XQueryTypeNode n)
  {
    return n == this;
  }

  XQueryTypeNode primeType()
  {
    return null;
  }

  int quantifier()
  {
    return 0;
  }

  String toString(Set seen)
  {
    return "empty";
  }

  /**
   * Replaces a deserialised copy with the shared EMPTY, so the identity checks against EMPTY still
   * hold.
   */
  private Object readResolve() throws ObjectStreamException
  {
    return EMPTY;
  }
} // XQueryTypeEmptyNode
