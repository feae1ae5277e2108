/*
 * Models a type's content as a finite automaton: a Vector of State objects whose transitions are
 * labelled with XQueryTypeNode types. The start state is the first element and the end state the
 * last, an order addState keeps when inserting. The hash code and the set of transition types are
 * cached in transient fields, and each method here that replaces or edits the state list clears
 * them through invalidateCache. shuffle builds the interleaving of two types from their DFAs,
 * pairing states through makeStatePairs, and addSubtypeTransitions adds parallel edges labelled
 * with subtypes of existing labels.
 */
package com.bea.xquery.types;

import com.bea.xquery.util.HashFactory;
import com.bea.xquery.util.MyHashMap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class XQueryTypeNFA implements Serializable
{
    /**
     * Zero means not yet computed.
     */
    private transient int m_hashCode;
    private Vector m_states;
    /**
     * Null means not yet computed.
     */
    private transient Set m_types;

    /**
     * Sums the hash codes of the start state's transition labels. With no states it falls back to
     * types().size(), which is then zero, so the value is recomputed on every call.
     */
    public final int hashCode()
    {
	if (m_hashCode == 0) {
	    if (states().size() > 0) {
		Iterator i = startState().transitions().iterator();
		while (i.hasNext()) {
		    m_hashCode += ((Transition)i.next()).type().hashCode();
		}
	    } else {
		m_hashCode = types().size();
	    }
	}
	return m_hashCode;
    } // hashCode

    public final String toString()
    {
	String string = "";
	Iterator i = states().iterator();
	while (i.hasNext()) {
	    State s = (State)i.next();
	    string += "----------------\n"+s.toString()+'\n';
	    Iterator j = s.transitions().iterator();
	    while (j.hasNext()) {
		string += "  "+((Transition)j.next()).toString()+'\n';
	    }
	}
	return string;
    }

    XQueryTypeNFA() { this(true); }

    /**
     * Takes the states of a clone of the given DFA rather than those of the DFA itself.
     */
    XQueryTypeNFA(final XQueryTypeDFA dfa)
    {
	setStates(((XQueryTypeDFA)dfa.clone()).states());
	invalidateCache();
    } // XQueryTypeNFA

    /**
     * States are added by reference, not copied, and each loses its accepting flag.
     */
    final void absorbStatesOf(final XQueryTypeNFA nfa)
    {
	Iterator i = nfa.states().iterator();
	while (i.hasNext()) {
	    State s = (State)i.next();
	    addState(s);
	    s.setAccepting(false);
	}
	invalidateCache();
    } // absorbStatesOf

    final synchronized void addState(final State s)
    {
	if (m_states.isEmpty()) {
	    m_states.add(s);
	} else {
	    // Inserting at index 1 keeps the start state first and the current last element last: [S]
	    // plus E gives [S, E], and then [S, E] plus X gives [S, X, E].
	    m_states.add(1, s); // Make sure the end state is last.
	}

	invalidateCache();
    }

    /**
     * For each transition whose label has known subtypes, adds one edge per subtype from the same
     * state to the same target. With deterministicOnly set, a subtype that already labels an edge
     * out of that state is skipped.
     */
    final void addSubtypeTransitions(final Set otherTypes, final boolean deterministicOnly)
    {
	Map typeSubtypes = typeSubtypesMap(otherTypes);

	Iterator i = states().iterator();
	while (i.hasNext()) {
	    State from = (State)i.next();
	    // Additions are collected first, per transition, so that from.transitions() is not
	    // changed while it is being iterated.
	    Map additions = HashFactory.createMap();

	    Iterator j = from.transitions().iterator();
	    while (j.hasNext()) {
		Transition t = (Transition)j.next();
		Set subtypes = (Set)typeSubtypes.get(t.type());
		if (subtypes != null) {
		    additions.put(t, subtypes);
		}
	    }

	    Iterator j1 = additions.entrySet().iterator();
	    while (j1.hasNext()) {
		Map.Entry e = (Map.Entry)j1.next();
		State to = ((Transition)e.getKey()).toState();
		Iterator k = ((Set)e.getValue()).iterator();
		while (k.hasNext()) {
		    XQueryTypeNode t = (XQueryTypeNode)k.next();
		    if (deterministicOnly && from.typeStateMap().containsKey(t)) {
			continue;
		    }
		    new Transition(from, t, to);
		}
	    }
	}

	invalidateCache();

    } // addSubtypeTransitions

    /**
     * Vector.lastElement throws NoSuchElementException when there are no states.
     */
    final State endState() { return (State)states().lastElement(); }

    /**
     * True only for two states, a non-accepting start, an accepting end, and a single start
     * transition labelled EMPTY.
     */
    final boolean isEmptyType()
    {
	if (states().size() != 2) { return false; }
	if (startState().isAccepting() || !endState().isAccepting()) { return false; }
	final Set t = startState().transitions();
	if (t.size() != 1) { return false; }
	return ((Transition)t.toArray()[0]).type() == XQueryTypeNode.EMPTY;
    } // isEmptyType

    final void removeState(final int index)
    {
	m_states.remove(index);
	invalidateCache();
    } // removeState

    final void setStates(final Vector states)
    {
	m_states = states;
	invalidateCache();
    } // setStates

    /**
     * Each node uses its owner type's DFA if it has one, otherwise a DFA built from its own NFA.
     */
    static XQueryTypeNFA shuffle(final XQueryTypeNode n1, final XQueryTypeNode n2)
    {
	XQueryTypeDFA dfa1 =
	    (n1.ownerType() != null) ? n1.ownerType().asDFA() : new XQueryTypeDFA(n1.toNFA());
	XQueryTypeDFA dfa2 =
	    (n2.ownerType() != null) ? n2.ownerType().asDFA() : new XQueryTypeDFA(n2.toNFA());

	Set allTypes = HashFactory.createSet();
	allTypes.addAll(dfa1.types());
	allTypes.addAll(dfa2.types());

	// No default states; makeStatePairs supplies every state of the product.
	XQueryTypeNFA nfaShuffle = new XQueryTypeNFA(false);
	Map statePairs = makeStatePairs(dfa1, dfa2, nfaShuffle);
	Iterator i = statePairs.entrySet().iterator();
	while (i.hasNext()) {
	    Map.Entry statePair = (Map.Entry)i.next();
	    State.Pair p = (State.Pair)statePair.getKey();
	    State fromState = (State)statePair.getValue();
	    Iterator j = allTypes.iterator();
	    while (j.hasNext()) {
		XQueryTypeNode t = (XQueryTypeNode)j.next();

		// A move on t advances only the first component and leaves the second where it is; the
		// block below does the reverse.
		State d_s1_t = (State)p.s1().typeStateMap().get(t);
		if (d_s1_t != null) {
		    State toState = (State)statePairs.get(new State.Pair(d_s1_t, p.s2()));
		    new Transition(fromState, t, toState);
		}

		State d_s2_t = (State)p.s2().typeStateMap().get(t);
		if (d_s2_t != null) {
		    State toState = (State)statePairs.get(new State.Pair(p.s1(), d_s2_t));
		    new Transition(fromState, t, toState);
		}
	    }
	}
	return nfaShuffle;

    } // shuffle

    final State startState() { return (State)states().firstElement(); }

    final Vector states() { return m_states; }

    /**
     * Collects the labels of every transition in every state, leaving out EMPTY, and caches them
     * until the next invalidation.
     */
    final synchronized Set types()
    {
	if (m_types == null) {
	    m_types = HashFactory.createSet();
	    Iterator i = states().iterator();
	    while (i.hasNext()) {
		State s = (State)i.next();
		Iterator j = s.transitions().iterator();
		while (j.hasNext()) {
		    XQueryTypeNode t = ((Transition)j.next()).type();
		    if (t != XQueryTypeNode.EMPTY) {
			m_types.add(t);
		    }
		}
	    }
	}
	return m_types;
    } // types

    /**
     * When createStates is true, builds a non-accepting start state and an accepting end state for
     * this NFA.
     */
    protected XQueryTypeNFA(final boolean createStates)
    {
	m_states = new Vector();
	if (createStates) {
	    new State(this);
	    (new State(this)).setAccepting(true);
	}
	invalidateCache();
    }

    /**
     * Makes one product state per pair of states, in row order; for example, 3 and 2 states give 6
     * pairs.
     */
    protected static Map makeStatePairs(final XQueryTypeNFA nfa1, final XQueryTypeNFA nfa2,
					final XQueryTypeNFA product)
    {
	MyHashMap statePairs = HashFactory.createMyMap();
	for (int i = 0; i < nfa1.states().size(); i++) {
	    for (int j = 0; j < nfa2.states().size(); j++) {
		State s1 = (State)nfa1.states().elementAt(i);
		State s2 = (State)nfa2.states().elementAt(j);
		State.Pair p = new State.Pair(s1, s2);
		State sNew = new State(product);
		sNew.setAccepting(p.isAccepting());
		statePairs.putFast(p, sNew); // keys are unique
	    }
	}
	return statePairs;
    } // makeStatePairs

    private final void invalidateCache() { m_hashCode = 0; m_types = null; }
    /**
     * Maps each type to the set of its subtypes found in this NFA's labels plus otherTypes. Each
     * new type is compared with every type already keyed: it joins the sets of its supertypes and
     * gathers its own subtypes, so the result does not depend on iteration order.
     */
    private final Map typeSubtypesMap(final Set otherTypes)
    {
	Set combined;
	if (otherTypes != null) {
	    combined = HashFactory.createSet();
	    combined.addAll(types());
	    combined.addAll(otherTypes);
	} else {
	    combined = types();
	}

	MyHashMap typeSubtypes = HashFactory.createMyMap();
	Iterator i = combined.iterator();
	while (i.hasNext()) {
	    XQueryTypeNode tNew = (XQueryTypeNode)i.next();
	    if (typeSubtypes.containsKey(tNew)) { continue; }

	    Set tNewSubtypes = HashFactory.createSet();

	    Iterator k = typeSubtypes.entrySet().iterator();
	    while (k.hasNext()) {
		Map.Entry e = (Map.Entry)k.next();
		XQueryTypeNode tOrig = (XQueryTypeNode)e.getKey();
		if (tNew.isSubtypeOf(tOrig)) {
		    ((Set)e.getValue()).add(tNew);
		} else if (tOrig.isSubtypeOf(tNew)) {
		    tNewSubtypes.add(tOrig);
		}
	    }

	    typeSubtypes.putFast(tNew, tNewSubtypes);
	}

	return typeSubtypes;
    } // typeSubtypesMap

} // XQueryTypeNFA
