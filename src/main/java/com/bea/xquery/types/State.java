package com.bea.xquery.types;

import com.bea.xquery.util.HashFactory;
import com.bea.xquery.util.MyHashSet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A state of a type automaton, holding its outgoing transitions and whether
 * it is accepting.
 */
final class State implements Serializable
{
  /*****************************************************************************
   * An unordered pair of states, normalized by hash code.
   *****************************************************************************/

  static final class Pair extends com.bea.xquery.util.Pair
  {
    Pair(State s1, State s2)
    {
      // Orders the two states by hash code, so Pair(a, b) and Pair(b, a) match as keys. On a
      // hash-code tie the arguments keep their given order.
      super(min(s1, s2), max(s1, s2));
    } // ctor

    boolean isAccepting()
    {
      // A pair accepts only when both of its states accept.
      return s1().isAccepting() && s2().isAccepting();
    } // isAccepting

    State s1()
    {
      return (State)super.first();
    } // s1

    State s2()
    {
      return (State)super.second();
    } // s2

    private static State max(State s1, State s2)
    {
      return s1.hashCode() > s2.hashCode() ? s1 : s2;
    } // max

    private static State min(State s1, State s2)
    {
      return s1.hashCode() <= s2.hashCode() ? s1 : s2;
    } // min
  } // Pair
  
  /*****************************************************************************
   * Shows the hash code, with '@' marking an accepting state.
   *****************************************************************************/

  public String toString()
  {
    return "State(" + hashCode() + ')' + (m_accepting ? "@" : "");
  } // toString

  State()
  {
    // nothing
  } // ctor

  State(XQueryTypeNFA nfa)
  {
    this();
    // Registers the new state with the automaton as part of construction.
    nfa.addState(this);
  } // ctor

  void addTransition(Transition tNew)
  {
    // The cached type map is dropped only when the set really changed. A duplicate transition
    // leaves it in place.
    if (m_transitions.add(tNew))
      m_typeStateMap = null;
  } // addTransition

  /*****************************************************************************
   * Add the epsilon-closure of this State, in terms of EMPTY transitions, to
   * closure.
   *****************************************************************************/

  void eClose(Set closure)
  {
    // Returning when this state is already present stops revisits and cycles.
    if (!closure.add(this)) return;

    Set delta = HashFactory.createSet();

    delta.add(this);

    // Each round follows EMPTY transitions only from the states added in the previous round. The
    // loop ends once a round adds nothing new.
    while (!delta.isEmpty())
    {
      Set deltaOld = delta;

      delta = HashFactory.createSet();

      for (Iterator i = deltaOld.iterator(); i.hasNext(); )
      {
	for (Iterator j = ((State)i.next()).transitions().iterator(); j.hasNext(); )
	{
	  Transition t = (Transition)j.next();

	  if (t.type() == XQueryTypeNode.EMPTY && !closure.contains(t.toState()))
	    delta.add(t.toState());
	} // for
      } // for

      closure.addAll(delta);
    } // while
  } // eClose

  boolean isAccepting()
  {
    return m_accepting;
  } // isAccepting

  /***************************************************************************
   *
   * Answer true ==> these two states either are both accepting or else both
   *                 reject.
   *
   * Answer false otherwise.
   *
   ***************************************************************************/

  boolean isAcceptingAs(State s)
  {
    return isAccepting() ? s.isAccepting() : !s.isAccepting();
  } // isAcceptingAs

  /**
   * seen holds pairs already visited during this search. equivalentPairs holds pairs already
   * proven indistinguishable, and both sets are shared across the recursion.
   */
  boolean isDistinguishableFrom(State s, Set seen, MyHashSet equivalentPairs)
  {
    //
    // If we have a different accepting/rejecting character, then we can
    // distinguish this pair.
    //

    if (!isAcceptingAs(s))
      return true;

    //
    // If I have a different number of transitions then I can distinguish
    // "this" from s.
    //

    if (transitions().size() != s.transitions().size())
      return true;

    //
    // Stop recursing as soon as we reach a pair of states that already has
    // been deemed indistinguishable.
    //

    Pair p = new Pair(this, s);

    if (equivalentPairs.contains(p))
      return false;

    //
    // Compare the typeStateMaps for the two states.  If one state doesn't
    // have a mapping on a type t then the two states (me & s) are distinguishable;
    // otherwise recurse with the transition to the state I map to on t and
    // the state s maps to on t.

    Map sTypes = s.typeStateMap();

    for (Iterator i = typeStateMap().entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry typeToState = (Map.Entry)i.next();
      State     s1          = (State)typeToState.getValue();
      State     s2          = (State)sTypes.get(typeToState.getKey());

      // If seen.add returns false, the pair is already being compared higher up. It is then
      // treated as not distinguishing, which ends cycles.
      if (s2 == null || (seen.add(new Pair(s1, s2)) && s1.isDistinguishableFrom(s2, seen, equivalentPairs)))
	return true;
    } // for

    equivalentPairs.addFast(p); // marked once recursion has unwound to this level

    return false;
  } // isDistinguishableFrom

  void setAccepting(boolean accepting)
  {
    m_accepting = accepting;
  } // setAccepting

  Set transitions()
  {
    return m_transitions;
  } // transitions

  /*****************************************************************************
   * Lazily built map from transition type to target state.
   *****************************************************************************/

  synchronized Map typeStateMap()
  {
    // Built on first use. Because the map is keyed by type, two transitions with the same type
    // keep only one target.
    if (m_typeStateMap == null)
    {
      m_typeStateMap = HashFactory.createMap();

      for (Iterator i = transitions().iterator(); i.hasNext(); )
      {
	Transition t = (Transition)i.next();
	m_typeStateMap.put(t.type(), t.toState());
      } // for
    } // if

    return m_typeStateMap;
  } // typeStateMap

  private boolean m_accepting;

  /**
   * Not serialized, so it is rebuilt on first use after deserialization.
   */
  private transient Map m_typeStateMap;

  private Set m_transitions = HashFactory.createSet();
} // State
