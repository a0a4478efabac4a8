package com.zentelio.utils;

/**
 * Doubly linked list with a cursor, whose nodes are recycled through a small pool. Walk it with
 * iter() and next() (null marks the end, so null elements are not allowed); remove() drops the
 * element last returned by next() and leaves the cursor on the one after it. Not thread-safe.
 */
public class PooledLinkedList<T> {
	private static final class Node<T> {
		T payload;
		Node<T> prev;
		Node<T> next;
	}

	private final int maxPoolSize;
	private Node<T> pool;
	private int poolSize = 0;

	private Node<T> head;
	private Node<T> tail;
	/** The node next() returns next. */
	private Node<T> iter;
	/** The node last returned by next(); null once it is removed. */
	private Node<T> curr;

	public PooledLinkedList(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void add(T object) {
		Node<T> node = obtain();
		node.payload = object;
		node.prev = tail;
		if (tail == null) {
			head = node;
		} else {
			tail.next = node;
		}
		tail = node;
	}

	public void iter() {
		iter = head;
		curr = null;
	}

	public T next() {
		if (iter == null) {
			curr = null;
			return null;
		}
		curr = iter;
		iter = iter.next;
		return curr.payload;
	}

	public void remove() {
		Node<T> node = curr;
		if (node == null) {
			return;
		}
		curr = null;
		if (node.prev == null) {
			head = node.next;
		} else {
			node.prev.next = node.next;
		}
		if (node.next == null) {
			tail = node.prev;
		} else {
			node.next.prev = node.prev;
		}
		free(node);
	}

	/**
	 * Empties the list and resets the cursor, so that called from inside a walk, the walk's
	 * pending remove() does nothing and its next next() returns null.
	 */
	public void clear() {
		iter();
		while (next() != null) {
			remove();
		}
	}

	private Node<T> obtain() {
		if (pool == null) {
			return new Node<T>();
		}
		Node<T> node = pool;
		pool = node.next;
		node.next = null;
		poolSize--;
		return node;
	}

	private void free(Node<T> node) {
		node.payload = null;
		node.prev = null;
		node.next = null;
		if (poolSize < maxPoolSize) {
			node.next = pool;
			pool = node;
			poolSize++;
		}
	}
}
