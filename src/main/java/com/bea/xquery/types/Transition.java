package com.bea.xquery.types;

import java.io.Serializable;

/**
 * A transition of a type automaton, labelled by an item type; EMPTY labels an epsilon
 * transition. Making one adds it to its from state. Transitions are equal when they join the same
 * states on equal labels.
 */
final class Transition implements Serializable
{
  Transition(State from, XQueryTypeNode type, State to)
  {
    m_from = from;
    m_type = type;
    m_to = to;
    from.addTransition(this);
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof Transition)) return false;
    Transition t = (Transition)o;
    return t.m_from == m_from && t.m_to == m_to && t.m_type.equals(m_type);
  }

  public int hashCode()
  {
    return m_from.hashCode() + 31 * m_type.hashCode() + m_to.hashCode();
  }

  public String toString()
  {
    return m_from + " -" + m_type + "-> " + m_to;
  }

  State toState()
  {
    return m_to;
  }

  XQueryTypeNode type()
  {
    return m_type;
  }

  private final State m_from;
  private final XQueryTypeNode m_type;
  private final State m_to;
} // Transition
