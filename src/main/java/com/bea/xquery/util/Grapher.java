package com.bea.xquery.util;

/**
 * Draws a plan: named nodes with attributes, and labelled edges between them. The first node is
 * the root; an edge of colour "" makes its target a child, "tomato" and "green" only point at it.
 * close() ends the drawing; toString() gives it.
 */
public interface Grapher
{
  void node(String name);

  void attribute(String node, String name, String value);

  void edge(String from, String to, String label, String color);

  void close();
}
