package com.bea.xquery.types;

import com.bea.xquery.util.HashFactory;
import com.bea.xquery.util.Pair;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A deterministic type automaton, trimmed (every state reaches an accepting one, so the empty
 * language has no states at all) and minimal. The first state is the start. It does not change
 * once made.
 */
final class XQueryTypeDFA extends XQueryTypeNFA
{
  /**
   * The subset construction of nfa, trimmed and minimized.
   */
  XQueryTypeDFA(XQueryTypeNFA nfa)
  {
    super(false);
    Vector states = new Vector();
    if (!nfa.states().isEmpty())
    {
      Map stateOf = HashFactory.createMap(), subsetOf = HashFactory.createMap();
      Set start = HashFactory.createSet();
      nfa.startState().eClose(start);
      subsetState(start, stateOf, subsetOf, states);
      for (int i = 0; i < states.size(); i++)
      {
	// the states each label leads to, in the order the labels are met
	Map moves = new LinkedHashMap();
	for (Iterator j = ((Set)subsetOf.get(states.get(i))).iterator(); j.hasNext(); )
	{
	  for (Iterator k = ((State)j.next()).transitions().iterator(); k.hasNext(); )
	  {
	    Transition t = (Transition)k.next();
	    if (t.type() == XQueryTypeNode.EMPTY) continue;
	    Set to = (Set)moves.get(t.type());
	    if (to == null) moves.put(t.type(), to = HashFactory.createSet());
	    t.toState().eClose(to);
	  }
	}
	for (Iterator j = moves.entrySet().iterator(); j.hasNext(); )
	{
	  Map.Entry e = (Map.Entry)j.next();
	  new Transition((State)states.get(i), (XQueryTypeNode)e.getKey(),
			 subsetState((Set)e.getValue(), stateOf, subsetOf, states));
	}
      }
    }
    minimize(states);
  } // ctor

  /**
   * A copy with new states.
   */
  public Object clone()
  {
    XQueryTypeDFA dfa = new XQueryTypeDFA();
    dfa.minimize(states());
    return dfa;
  } // clone

  /**
   * The same language.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof XQueryTypeDFA)) return false;
    XQueryTypeDFA dfa = (XQueryTypeDFA)o;
    if (states().isEmpty() || dfa.states().isEmpty())
      return states().isEmpty() == dfa.states().isEmpty();
    return !startState().isDistinguishableFrom(dfa.startState(), HashFactory.createSet(), HashFactory.createMySet());
  } // equals

  /**
   * The sequences of both. Two labels meet in the one that is a subtype of the other, so
   * decimal and integer give integer.
   */
  static XQueryTypeDFA intersect(XQueryTypeDFA dfa1, XQueryTypeDFA dfa2)
  {
    // An automaton meets a copy of itself, whose states differ from its own.
    if (dfa1 == dfa2) dfa2 = (XQueryTypeDFA)dfa2.clone();
    XQueryTypeNFA product = new XQueryTypeNFA(false);
    Map pairs = makeStatePairs(dfa1, dfa2, product);
    for (Iterator i = pairs.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry e = (Map.Entry)i.next();
      State.Pair p = (State.Pair)e.getKey();
      for (Iterator j = p.s1().transitions().iterator(); j.hasNext(); )
      {
	Transition t1 = (Transition)j.next();
	for (Iterator k = p.s2().transitions().iterator(); k.hasNext(); )
	{
	  Transition t2 = (Transition)k.next();
	  XQueryTypeNode label = t1.type().isSubtypeOf(t2.type()) ? t1.type() :
				 t2.type().isSubtypeOf(t1.type()) ? t2.type() : null;
	  if (label == null) continue;
	  // States of equal hash code keep the order they are given in: try both.
	  State to = (State)pairs.get(new State.Pair(t1.toState(), t2.toState()));
	  new Transition((State)e.getValue(), label,
			 to != null ? to : (State)pairs.get(new State.Pair(t2.toState(), t1.toState())));
	}
      }
    }
    return new XQueryTypeDFA(product);
  } // intersect

  /**
   * True if each sequence of this automaton is, item by item, made of subtypes of the items of a
   * sequence of dfa.
   */
  boolean isSubtypeOf(XQueryTypeDFA dfa)
  {
    if (states().isEmpty()) return true;
    if (dfa.states().isEmpty()) return false;
    // pairs of a state of this and the states of dfa that the same sequences reach
    Set others = HashFactory.createSet();
    others.add(dfa.startState());
    LinkedList work = new LinkedList();
    Set seen = HashFactory.createSet();
    work.add(new Pair(startState(), others));
    seen.add(work.getFirst());
    while (!work.isEmpty())
    {
      Pair p = (Pair)work.removeFirst();
      State s = (State)p.first();
      others = (Set)p.second();
      // every state of this reaches an accepting one
      if (others.isEmpty() || (s.isAccepting() && !anyAccepting(others))) return false;
      for (Iterator i = s.transitions().iterator(); i.hasNext(); )
      {
	Transition t = (Transition)i.next();
	Set next = HashFactory.createSet();
	for (Iterator j = others.iterator(); j.hasNext(); )
	{
	  for (Iterator k = ((State)j.next()).transitions().iterator(); k.hasNext(); )
	  {
	    Transition u = (Transition)k.next();
	    if (t.type().isSubtypeOf(u.type())) next.add(u.toState());
	  }
	}
	Pair q = new Pair(t.toState(), next);
	if (seen.add(q)) work.add(q);
      }
    }
    return true;
  } // isSubtypeOf

  /**
   * A tree of the language, by eliminating the states one by one; ERROR for the empty language.
   */
  XQueryTypeNode toTree()
  {
    int n = states().size();
    if (n == 0) return XQueryTypeNode.ERROR;
    // r[i][j]: the sequences from state i to state j; n is a new start, n + 1 a new end
    XQueryTypeNode[][] r = new XQueryTypeNode[n + 2][n + 2];
    r[n][0] = XQueryTypeNode.EMPTY;
    for (int i = 0; i < n; i++)
    {
      State s = (State)states().get(i);
      if (s.isAccepting()) r[i][n + 1] = XQueryTypeNode.EMPTY;
      for (Iterator j = s.transitions().iterator(); j.hasNext(); )
      {
	Transition t = (Transition)j.next();
	int k = states().indexOf(t.toState());
	r[i][k] = XQueryTypeAltNode.of(r[i][k], t.type());
      }
    }
    for (int k = 0; k < n; k++)
    {
      XQueryTypeNode loop = r[k][k] == null ? XQueryTypeNode.EMPTY : XQueryTypeStarNode.of(r[k][k]);
      for (int i = k + 1; i < n + 2; i++)
      {
	if (r[i][k] == null) continue;
	for (int j = k + 1; j < n + 2; j++)
	{
	  if (r[k][j] != null)
	    r[i][j] = XQueryTypeAltNode.of(r[i][j], XQueryTypeSeqNode.of(r[i][k], XQueryTypeSeqNode.of(loop, r[k][j])));
	}
      }
    }
    return r[n][n + 1];
  } // toTree

  private XQueryTypeDFA()
  {
    super(false);
  }

  private static boolean anyAccepting(Set states)
  {
    for (Iterator i = states.iterator(); i.hasNext(); )
      if (((State)i.next()).isAccepting()) return true;
    return false;
  } // anyAccepting

  /**
   * Makes this automaton of the states of raw that reach an accepting state, the equivalent ones
   * merged (refinement of the partition by accepting and by where each label leads). The first
   * state of raw is the start.
   */
  private void minimize(Vector raw)
  {
    Set live = HashFactory.createSet();
    for (boolean changed = true; changed; )
    {
      changed = false;
      for (Iterator i = raw.iterator(); i.hasNext(); )
      {
	State s = (State)i.next();
	boolean reaches = s.isAccepting();
	for (Iterator j = s.transitions().iterator(); !reaches && j.hasNext(); )
	  reaches = live.contains(((Transition)j.next()).toState());
	if (reaches && live.add(s)) changed = true;
      }
    }
    Vector states = new Vector();
    if (raw.isEmpty() || !live.contains(raw.firstElement()))
    {
      setStates(states);
      return;
    }
    // Blocks are numbered in the order of raw, so the start is in block 0.
    Map block = HashFactory.createMap();
    int blocks = 0;
    for (int last = -1; blocks != last; )
    {
      last = blocks;
      Map numbers = HashFactory.createMap(), next = HashFactory.createMap();
      for (Iterator i = raw.iterator(); i.hasNext(); )
      {
	State s = (State)i.next();
	if (!live.contains(s)) continue;
	Map leads = HashFactory.createMap();
	for (Iterator j = s.transitions().iterator(); j.hasNext(); )
	{
	  Transition t = (Transition)j.next();
	  if (live.contains(t.toState())) leads.put(t.type(), block.get(t.toState()));
	}
	List key = Arrays.asList(new Object[] { block.get(s), Boolean.valueOf(s.isAccepting()), leads });
	Integer b = (Integer)numbers.get(key);
	if (b == null) numbers.put(key, b = Integer.valueOf(numbers.size()));
	next.put(s, b);
      }
      block = next;
      blocks = numbers.size();
    }
    for (int i = 0; i < blocks; i++) states.add(new State());
    for (Iterator i = raw.iterator(); i.hasNext(); )
    {
      State s = (State)i.next();
      if (!live.contains(s)) continue;
      State from = (State)states.get(((Integer)block.get(s)).intValue());
      from.setAccepting(s.isAccepting());
      for (Iterator j = s.transitions().iterator(); j.hasNext(); )
      {
	Transition t = (Transition)j.next();
	if (live.contains(t.toState()))
	  new Transition(from, t.type(), (State)states.get(((Integer)block.get(t.toState())).intValue()));
      }
    }
    setStates(states);
  } // minimize

  /**
   * The state of a subset of states of the automaton being made deterministic, made at its first
   * use.
   */
  private static State subsetState(Set subset, Map stateOf, Map subsetOf, Vector states)
  {
    State s = (State)stateOf.get(subset);
    if (s == null)
    {
      s = new State();
      s.setAccepting(anyAccepting(subset));
      stateOf.put(subset, s);
      subsetOf.put(s, subset);
      states.add(s);
    }
    return s;
  } // subsetState
} // XQueryTypeDFA
