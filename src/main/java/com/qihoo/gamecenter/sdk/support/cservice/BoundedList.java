/*
 * Keeps at most a fixed number of elements and drops from the opposite end when new ones are added
 * at either end. Single adds check fullness before inserting and then drop one element. Bulk adds
 * insert everything first and then trim the surplus. The getters return null instead of throwing
 * when the list is empty.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public final class BoundedList<T> {
  private LinkedList<T> items;
  private int capacity = 0;

  public BoundedList(int maximum) {
    // Non-positive maxima become 0, so isFull is always true and every single add is undone at
    // once.
    this.capacity = maximum <= 0 ? 0 : maximum;
    items = new LinkedList<T>();
  }

  public void append(T element) {
    if (element == null || items == null) {
      return;
    }

    // Checked before the insert: at capacity 3 holding [a,b,c], append(d) adds d and then drops a,
    // giving [b,c,d].
    boolean isFull = isFull();

    items.addLast(element);
    if (isFull) {
      items.removeFirst();
    }
  }

  public void prepend(T element) {
    if (element == null || items == null) {
      return;
    }

    boolean isFull = isFull();
    items.addFirst(element);
    if (isFull) {
      items.removeLast();
    }
  }

  public Object getFirst() {
    Object result = null;
    try {
      result = items.getFirst();
    } catch (NoSuchElementException e) {
      result = null;
    }

    return result;
  }

  public Object getLast() {
    Object result = null;

    try {
      result = items.getLast();
    } catch (NoSuchElementException e) {
      result = null;
    }

    return result;
  }

  public boolean isFull() {
    return items.size() >= capacity;
  }

  public int size() {
    return items.size();
  }

  public Object[] toArray() {
    return items.toArray();
  }

  public void appendAll(List<T> list) {
    if (list == null || list.isEmpty() || items == null) {
      return;
    }

    for (T t : list) {
      items.addLast(t);
    }

    // Zero or negative means nothing is trimmed. With capacity 3, adding [c,d] to [a,b] gives 4
    // items, so one oldest item, a, is removed.
    int removeCount = items.size() - capacity;

    for (int i = 0; i < removeCount; i++) {
      items.removeFirst();
    }
  }

  public void prependAll(List<T> list) {
    if (list == null || list.isEmpty() || items == null) {
      return;
    }

    // Walking backwards keeps the input order at the front: prepending [x,y] to [a] yields
    // [x,y,a].
    for (int i = list.size() - 1; i >= 0; i--) {
      items.addFirst(list.get(i));
    }

    int removeCount = items.size() - capacity;

    for (int i = 0; i < removeCount; i++) {
      items.removeLast();
    }
  }

  public void appendAll(T[] array) {
    if (array == null || array.length == 0 || items == null) {
      return;
    }

    for (T t : array) {
      items.addLast(t);
    }

    int removeCount = items.size() - capacity;

    for (int i = 0; i < removeCount; i++) {
      items.removeFirst();
    }
  }

  public void prependAll(T[] array) {
    if (array == null || array.length == 0 || items == null) {
      return;
    }

    for (int i = array.length - 1; i >= 0; i--) {
      items.addFirst(array[i]);
    }

    int removeCount = items.size() - capacity;

    for (int i = 0; i < removeCount; i++) {
      items.removeLast();
    }
  }

  public void clear() {
    items.clear();
  }
}
