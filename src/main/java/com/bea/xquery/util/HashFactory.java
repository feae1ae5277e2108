/*
 * Hands out hash maps and sets backed by MyHashMap and MyHashSet, either plain or wrapped in the
 * synchronized views from java.util.Collections. The copying variants fill the new collection from
 * an existing map or collection.
 */
package com.bea.xquery.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** This factory constructs Hash based collections, plain or synchronized.
 */
public class HashFactory {
    public static Map createMap() {
	return new MyHashMap();
    }

    public static Map createMap(Map m) {
	return new MyHashMap(m);
    }

    public static Set createSet() {
	return new MyHashSet();
    }

    public static Set createSet(Collection c) {
	return new MyHashSet(c);
    }

    public static Map createSafeMap() {
	// The synchronized view guards each single call; iterating over it still needs the caller to
	// lock the returned map.
	return Collections.synchronizedMap(HashFactory.createMap());
    }

    public static Map createSafeMap(Map m) {
	// Holds the source map's lock while copying, so threads that also lock on it cannot change it
	// partway through the copy.
	synchronized (m) {
	    return Collections.synchronizedMap(HashFactory.createMap(m));
	}
    }

    public static Set createSafeSet() {
	return Collections.synchronizedSet(HashFactory.createSet());
    }

    public static Set createSafeSet(Collection c) {
	// Same locking as the map copy: the source collection is held while its elements are copied
	// into the new set.
	synchronized (c) {
	    return Collections.synchronizedSet(HashFactory.createSet(c));
	}
    }

    /**
     * Returns the concrete MyHashMap type instead of Map.
     */
    public static MyHashMap createMyMap() {
	return new MyHashMap();
    }

    public static MyHashSet createMySet() {
	return new MyHashSet();
    }
}
