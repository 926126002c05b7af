package org.apache.a;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Utility methods for doing comparisons.
 */
public class TBaseHelper {

  /**
   * Casts s1 to Comparable, so a null s1 throws NullPointerException.
   */
  public static int compareTo(String s1, String s2) {
    return ((Comparable)s1).compareTo(s2);
  }

  /**
   * Compare the two generic objects using the most appropriate method.
   */
  public static int compareTo(Object o1, Object o2) {
    // Dispatch depends only on o1's type, and o2 is cast to the same kind. Mixed kinds throw
    // ClassCastException, and Comparable is checked first.
    if (o1 instanceof Comparable) {
      return compareTo((Comparable)o1, (Comparable)o2);
    }
    if (o1 instanceof List) {
      return compareTo((List)o1, (List)o2);
    }
    if (o1 instanceof Map) {
      return compareTo((Map)o1, (Map)o2);
    }
    if (o1 instanceof Set) {
      return compareTo((Set)o1, (Set)o2);
    }
    return compareTo(o1.toString(), o2.toString());
  }

  private static final Comparator KEY_ORDER = new Comparator() {
    public int compare(Object o1, Object o2) {
      return compareTo(o1, o2);
    }
  };

  /**
   * Compare two maps.
   */
  public static int compareTo(Map map1,
                      Map map2) {
    // Size decides first. After that, entries are paired in sorted key order, so the maps'
    // own iteration orders do not matter.
    int ret = compareTo(map1.size(), map2.size());
    if (ret != 0) return ret;
    TreeMap sorted1 = new TreeMap(KEY_ORDER);
    sorted1.putAll(map1);
    TreeMap sorted2 = new TreeMap(KEY_ORDER);
    sorted2.putAll(map2);
    Iterator i1 = sorted1.keySet().iterator();
    Iterator i2 = sorted2.keySet().iterator();
    while (ret == 0 && i1.hasNext() && i2.hasNext()) {
      Object k1 = i1.next();
      Object k2 = i2.next();
      ret = compareTo(k1, k2);
      if (ret == 0) {
        ret = compareTo(map1.get(k1), map2.get(k2));
      }
    }
    return ret;
  }

  /**
   * Compare two sets.
   */
  public static int compareTo(Set<?> set1,
                      Set<?> set2) {
    // Sizes are compared first, then elements are paired in sorted order and the first nonzero
    // result wins.
    int ret = compareTo(set1.size(), set2.size());
    if (ret != 0) {
      return ret;
    }
    TreeSet sorted1 = new TreeSet(KEY_ORDER);
    sorted1.addAll(set1);
    TreeSet sorted2 = new TreeSet(KEY_ORDER);
    sorted2.addAll(set2);
    Iterator<?> i1 = sorted1.iterator();
    Iterator<?> i2 = sorted2.iterator();
    while(i1.hasNext() && i2.hasNext()) {
      Object l1 = i1.next();
      Object l2 = i2.next();
      ret = compareTo(l1, l2);
      if (ret != 0) {
        return ret;
      }
    }
    return 0;
  }

  /**
   * Compare two lists.
   */
  public static int compareTo(List<?> list1,
                      List<?> list2) {
    // Sizes are compared first, then elements by index. For example, [1,2] against [1,3] gives -1
    // at index 1.
    int ret = compareTo(list1.size(), list2.size());
    if (ret != 0) {
      return ret;
    }
    for (int i = 0; i < list1.size(); ++i) {
      ret = compareTo(list1.get(i), list2.get(i));
      if (ret != 0) {
        return ret;
      }
    }
    return 0;
  }

  /**
   * Compare two comparable things.
   */
  public static int compareTo(Comparable c1, Comparable c2) {
    return c1.compareTo(c2);
  }

  public static int compareTo(double x, double y) {
    // NaN compares as 0 against any value, because both tests are false.
    return x < y ? -1 : (y < x ? 1 : 0);
  }

  public static int compareTo(int x, int y) {
    return x < y ? -1 : (y < x ? 1 : 0);
  }

  public static int compareTo(long x, long y) {
    return x < y ? -1 : (y < x ? 1 : 0);
  }

  public static int compareTo(short x, short y) {
    return x < y ? -1 : (y < x ? 1 : 0);
  }

  /**
   * false orders before true.
   */
  public static int compareTo(boolean x, boolean y) {
    return x == y ? 0 : (x ? 1 : -1);
  }
}
