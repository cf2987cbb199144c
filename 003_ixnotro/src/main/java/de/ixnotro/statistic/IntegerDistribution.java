/*
 * Holds integer counts in a key-path tree and implements StatisticDistribution, so get and getKeys
 * also serve callers through that interface. The inner Value nodes form the tree: writes create
 * the nodes along a path, reads return -9 when the path is absent, and increment and add treat any
 * negative value as empty. A case total sits beside the tree in cases, changed only through
 * setCases and clear, and a warning string can be stored with setWarning.
 */
package de.ixnotro.statistic;

import java.util.Iterator;
import java.util.Vector;

/**
 * A Integer Data Holding Tree Class
 */
public class IntegerDistribution implements StatisticDistribution {

    private Value data;
    /**
     * Starts at -1 in the constructor but clear resets it to 0, so the two starting states differ.
     */
    private int cases;
    /**
     * Last warning given while filling, e.g. a value the item does not declare.
     */
    private String warning;

    public IntegerDistribution() {
        data = new Value();
        cases = -1;
        data.dimension = 0;
        data.key = "root";
    }

    /**
     * Replaces the tree and sets cases to 0; the warning is kept.
     */
    public void clear() {
        data = new Value();
        data.dimension = 0;
        data.key = "root";
        cases=0;
    }

    public int getCases() {
        return cases;
    }

    public void setCases(int c) {
        cases = c;
    }

    public void setWarning(String w) {
        warning = w;
    }

    public int get(String... keys) {
        return data.get((short) 1, keys);
    }

    public void set(int value, String... keys) {
        data.set(value, (short) 1, keys);
    }

    /**
     * Negative means absent, so the first call stores 1; in main ("v1","a","1") goes -9 → 1 → 2.
     */
    public void increment(String... keys) {
        int v = get(keys);
        if (v<0) {set(1,keys); } else {
            v++;
            set(v,keys);
    }
    }

    /**
     * A negative current value is replaced by v rather than summed; in main ("v1","d","5") holds
     * 1, so add(5) gives 6.
     */
    public void add(int v, String... keys) {
        int val = get(keys);
        if (val < 0) {
            set(v, keys);
        } else {
            set(val + v, keys);
    }
    }

    /**
     * True when any key is the string "-9", the value get returns for a missing path.
     */
    private boolean containsMissing(String[] keys) {
        boolean result = false;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals("-9")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * n keys select tree level n+1 and the key strings are not compared, so main's
     * getKeys("XXX","YYY") returns every third-level key, here 1 and 5.
     */
    public Vector<String> getKeys(String... keys) {
        return data.getKeys((short) 1, keys);
    }

    /**
     * Shows two levels only; in main getKeys("v1") merges all second-level keys, giving
     * (v1,__xx):44, (v1,a):-9 and (v1,d):-9, since a and d are inner nodes whose own value was
     * never set.
     */
    public static String debugString(IntegerDistribution sd) {
        StringBuffer result = new StringBuffer();
        Iterator<String> it1 = sd.getKeys().iterator();
        while (it1.hasNext()) {
            String outerKey = it1.next();
            Iterator<String> it2 = sd.getKeys(outerKey).iterator();
            while (it2.hasNext()) {
                String innerKey = it2.next();
                Object v = sd.get(outerKey, innerKey);
                result.append("(" + outerKey + "," + innerKey + "):" + v + "\n");
            }
        }
        return result.toString();
    }

    public static void main(String... args) {
        IntegerDistribution dist = new IntegerDistribution();
        dist.set(44, "v1","__xx");
        dist.increment("v1","a", "1");
        dist.increment("v1","a", "1");
        dist.increment("v1","d", "5");
        dist.add(5, "v1","d","5");
        System.out.println(IntegerDistribution.debugString(dist));
        // Prints -9 because d sits under v1, not at the top level.
        System.out.println(dist.get("d", "5"));
        System.out.println("Keys Dim 0");
        Iterator<String> it = dist.getKeys().iterator();
        while (it.hasNext()) {
            System.out.println(it.next());
        }
        System.out.println("Keys Dim 1");
        Iterator<String> it1 = dist.getKeys("vvv").iterator();
        while (it1.hasNext()) {
            System.out.println(it1.next());
        }
        System.out.println("Keys Dim 2");
        Iterator<String> it2 = dist.getKeys("XXX","YYY").iterator();
        while (it2.hasNext()) {
            System.out.println(it2.next());
        }
    }

    /**
     * Tree node; a node of dimension d holds the key at position d-1 of the
     * key path, its children are looked up by the key at position d.
     */
    private class Value {

        String key;
        /**
         * -9 until set; inner nodes on a longer path keep -9.
         */
        int val;
        /**
         * 0 for the root, parent's plus one for each child, matching the length of the path that
         * ends at this node.
         */
        short dimension;
        /**
         * Null until a walk first passes below this node.
         */
        Vector<Value> values;

        Value() {
            val = -9;
            dimension = 0 + 1;
            values = null;
        }

        /**
         * The value lands only where the path length equals this node's dimension and the last key
         * matches; otherwise the child keyed by keys[dimension] takes over.
         */
        void set(int value, short depth, String... keys) {
            if (keys.length == dimension && keys[keys.length - 1].equals(key)) {
                val = value;
                return;
            }
            if (dimension <= keys.length) {
                if (values == null) {
                    values = new Vector<Value>();
                }
                boolean done = false;
                Iterator<Value> it = values.iterator();
                while (it.hasNext()) {
                    Value child = it.next();
                    if (child.key.equals(keys[dimension])) {
                        child.set(value, (short) (depth + 1), keys);
                        done = true;
                        break;
                    }
                }
                // No child matched, so a node for the next key is appended and recursed into at
                // once; a fresh path is built one node per remaining key.
                if (!done) {
                    Value newChild = new Value();
                    newChild.dimension = (short) (dimension + 1);
                    newChild.key = keys[dimension];
                    values.add(newChild);
                    newChild.set(value, depth, keys);
                }
            }
        }

        /**
         * At the level whose dimension equals the key count it lists the children's keys; above
         * that it descends into every child and merges the results, dropping duplicates and
         * keeping first-seen order.
         */
        Vector<String> getKeys(short depth, String... keys) {
            if (keys.length == dimension) {
                Vector<String> names = new Vector<String>();
                if (values == null) {
                    return names;
                }
                Iterator<Value> it = values.iterator();
                while (it.hasNext()) {
                    names.add(it.next().key);
                }
                return names;
            } else if (dimension <= keys.length) {
                if (values == null) {
                    values = new Vector<Value>();
                }
                Vector<String> result = new Vector<String>();
                Iterator<Value> it = values.iterator();
                while (it.hasNext()) {
                    Value v = it.next();
                    Vector<String> kk = v.getKeys((short) (depth + 1), keys);
                    Iterator<String> kit = kk.iterator();

                    while (kit.hasNext()) {
                        String vit = kit.next();
                        if (!result.contains(vit)) {
                            result.add(vit);
                        }
                    }
                }
                return result;
            } else {
                return null;
            }
        }

        /**
         * Mirrors set but adds no nodes; a path with no matching child returns -9, though an empty
         * child list may be created on the way.
         */
        int get(short depth, String... keys) {
            if (keys.length == dimension && keys[keys.length - 1].equals(key)) {
                return val;
            }
            if (dimension <= keys.length) {
                if (values == null) {
                    values = new Vector<Value>();
                }
                Iterator<Value> it = values.iterator();
                while (it.hasNext()) {
                    Value child = it.next();
                    if (child.key.equals(keys[dimension])) {
                        return child.get((short) (depth + 1), keys);
                    }
                }
                return -9;
            }
            return -9;
        }
    }
}
