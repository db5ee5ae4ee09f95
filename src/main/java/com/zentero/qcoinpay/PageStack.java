/*
 * Tracks open RootActivity instances in a static ordered list and groups their list positions
 * under integer tags so that groups can be finished together. addToTag and addStartTag register an
 * activity, appending it when it is new, and record its position. innerRemove takes an activity
 * out and renumbers every stored position so the maps stay aligned with the list. finishByTag,
 * finishAll and removeFromTag call finish() on the selected activities; the last two loop until
 * the list shrinks, so each finish() must lead to the activity leaving activityStack.
 */
package com.zentero.qcoinpay;

import com.zentero.framework.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageStack
{
  private static final String TAG = "ActPageStack";
  private static LinkedList<RootActivity> activityStack;
  /**
   * Maps each tag to the set of activityStack positions registered under it; positions are plain
   * ints, so they must be renumbered whenever an earlier entry leaves the list.
   */
  private static HashMap<Integer, Set<Integer>> tagIndexes;
  /**
   * Maps each start tag to one activityStack position, the place from which removeFromTag begins
   * finishing.
   */
  private static HashMap<Integer, Integer> startTagIndexes;
  
  static
  {
    activityStack = new LinkedList<RootActivity>();
    tagIndexes = new HashMap<Integer, Set<Integer>>();
    startTagIndexes = new HashMap<Integer, Integer>();
  }
  
  static void addToTag(int tag, RootActivity activity)
  {
    int index = getOrAddIndex(activity);
    Logger.d("ActPageStack", "add index is : " + index);
    Set<Integer> indexSet;
    if (tagIndexes.containsKey(tag))
    {
      indexSet = tagIndexes.get(tag);
    }
    else
    {
      indexSet = new HashSet<Integer>();
      tagIndexes.put(tag, indexSet);
    }
    if (!indexSet.contains(index)) {
      indexSet.add(index);
    }
  }
  
  static void addStartTag(int startTag, RootActivity activity)
  {
    int index = getOrAddIndex(activity);
    Logger.d("ActPageStack", "addStartTag index is : " + index);
    // Only the first activity registered for a start tag is kept; later calls with the same tag
    // change nothing.
    if (!startTagIndexes.containsKey(startTag))
    {
      startTagIndexes.put(startTag, index);
      return;
    }
  }
  
  static void innerRemove(RootActivity activity)
  {
    int index = activityStack.indexOf(activity);
    Logger.d(TAG, "innerRemove index is : " + index);
    if (index == -1) {
      return;
    }
    // shift the stored indexes of every tag past the removed position
    for (int tag : tagIndexes.keySet())
    {
      Set<Integer> oldSet = tagIndexes.get(tag);
      Set<Integer> newSet = new HashSet<Integer>();
      Iterator<Integer> valueIterator = oldSet.iterator();
      while (valueIterator.hasNext())
      {
        int value = valueIterator.next();
        // Example: removing position 2 turns a tag set {1, 2, 4} into {1, 3}; the removed position
        // itself is dropped because neither branch keeps it.
        if (value > index) {
          newSet.add(value - 1);
        } else if (value < index) {
          newSet.add(value);
        }
      }
      tagIndexes.put(tag, newSet);
    }
    // Drops start tags that pointed at the removed position and shifts those above it.
    if ((startTagIndexes != null) && (startTagIndexes.size() > 0))
    {
      Iterator<Map.Entry<Integer, Integer>> entryIterator = startTagIndexes.entrySet().iterator();
      while (entryIterator.hasNext())
      {
        Map.Entry<Integer, Integer> entry = entryIterator.next();
        int value = entry.getValue();
        if (value == index)
        {
          entryIterator.remove();
        }
        else if (value > index)
        {
          entry.setValue(value - 1);
        }
      }
    }
    Logger.d(TAG, "mStartTagMap after size : " + startTagIndexes.size());
    // The list entry is removed last, after both maps have been renumbered against the old
    // positions.
    activityStack.remove(index);
  }
  
  /**
   * Returns the activity's current position, appending it to the end of the list first when it
   * isn't tracked yet.
   */
  private static int getOrAddIndex(RootActivity activity)
  {
    int index = activityStack.indexOf(activity);
    if (index != -1) {
      return index;
    }
    activityStack.add(activity);
    return activityStack.size() - 1;
  }
  
  static void finishByTag(int tag)
  {
    Logger.d(TAG, "enter remove");
    Set<Integer> indexSet = tagIndexes.get(tag);
    if (indexSet == null) {
      return;
    }
    Logger.d(TAG, "remove set " + indexSet.toString());
    // resolve all activities first, since finishing one shifts the stored indexes
    List<RootActivity> targets = new ArrayList<RootActivity>();
    for (int index : indexSet)
    {
      targets.add(activityStack.get(index));
    }
    for (RootActivity target : targets)
    {
      target.finish();
    }
    // The tag entry is dropped afterwards, whatever the finish calls did to its set.
    tagIndexes.remove(tag);
  }
  
  static void finishAll()
  {
    // finish() is called on the head on each pass, so the loop ends only if each finish removes
    // that activity from activityStack.
    while (!activityStack.isEmpty()) {
      activityStack.getFirst().finish();
    }
    tagIndexes.clear();
    startTagIndexes.clear();
  }
  
  static void removeFromTag(int tag, boolean keepStart)
  {
    Integer startIndex = startTagIndexes.get(tag);
    Logger.d(TAG, "removeFromTag index " + startIndex);
    if (startIndex != null)
    {
      int index = startIndex;
      // With keepStart the start activity survives and finishing begins one above it; example:
      // start position 2, five activities, keepStart true, so positions 3 and 4 are finished and 0
      // to 2 remain.
      if ((keepStart) && (startIndex < activityStack.size())) {
        index++;
      }
      // index never advances: each pass finishes whatever now sits at that position, so the loop
      // relies on finish shrinking the list.
      while (index < activityStack.size()) {
        activityStack.get(index).finish();
      }
    }
    // With keepStart the start tag stays registered, so the same range can be cleared again later.
    if (!keepStart) {
      startTagIndexes.remove(tag);
    }
  }
  
  public static boolean isSingle()
  {
    return activityStack.size() == 1;
  }
}
