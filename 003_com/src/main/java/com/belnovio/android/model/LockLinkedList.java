package com.belnovio.android.model;

import java.util.LinkedList;

/**
 * A LinkedList whose single operations lock on the list, so a loader thread and callers can share
 * one task queue.
 */
public class LockLinkedList<E> extends LinkedList<E> {

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized boolean add(E e) {
		return super.add(e);
	}

	@Override
	public synchronized E getFirst() {
		return super.getFirst();
	}

	@Override
	public synchronized E removeFirst() {
		return super.removeFirst();
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized boolean contains(Object o) {
		return super.contains(o);
	}
}
