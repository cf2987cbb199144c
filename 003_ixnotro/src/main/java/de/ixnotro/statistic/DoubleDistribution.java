/*
 * Stores doubles in a tree addressed by a path of string keys. Public set, get, increment and add
 * all start at a root node of dimension 0 and walk down the inner Value nodes, one level per key,
 * creating missing nodes on write. A negative result is read as no value, and -9 marks a missing
 * path or an unset node. getKeys lists the keys at one tree level, and debugString uses it to
 * print two-level tables.
 */
package de.ixnotro.statistic;

import java.util.Iterator;
import java.util.Vector;

/**
 * A Double Data Holding Tree Class
 */
public class DoubleDistribution {

    private Value data;

    /**
     * The root's dimension is 0, so the first key of any path is matched by its children, not by
     * the root itself.
     */
    public DoubleDistribution() {
        data = new Value();
        data.dimension = 0;
        data.key = "root";
    }

    /**
     * Drops the whole tree at once by replacing the root node.
     */
    public void clear() {
        data = new Value();
        data.dimension = 0;
        data.key = "root";
    }

    public double get(String... keys) {
        return data.get((short) 1, keys);
    }

    public void set(double value, String... keys) {
        data.set(value, (short) 1, keys);
    }

    /**
     * A missing path or a stored negative value counts as absent, so the first call stores 1 and
     * later calls add one; in main ("a","1") goes -9 → 1 → 2.
     */
    public void increment(String... keys) {
        double v = get(keys);
        if (v<0) {set(1d,keys); } else {
            v++;
            set(v,keys);
    }
    }

    /**
     * A negative current value is replaced by v instead of summed; in main ("d","5") holds 1 after
     * increment, so add(4.7) leaves 5.7.
     */
    public void add(double v, String... keys) {
        double val = get(keys);
        if (val < 0) {
            set(v, keys);
        } else {
            set(val + v, keys);
    }
    }

    /**
     * True when any key equals "-9", the same marker get returns for a missing path.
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
     * Only the number of keys matters, not their values: n keys give the merged keys of tree level
     * n+1 across all branches, so main's getKeys("vvv") lists every second-level key.
     */
    public Vector<String> getKeys(String... keys) {
        return data.getKeys((short) 1, keys);
    }

    /**
     * Prints two levels only; getKeys(outerKey) returns second-level keys from all branches, so
     * main's tree prints (a,1):2.0, (a,5):-9.0, (d,1):-9.0 and (d,5):5.7.
     */
    public static String debugString(DoubleDistribution sd) {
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
        DoubleDistribution dist = new DoubleDistribution();
        dist.increment("a", "1");
        dist.increment("a", "1");
        dist.increment("d", "5");
        dist.add(4.7, "d","5");
        System.out.println(DoubleDistribution.debugString(dist));
        System.out.println(dist.get("d", "5"));
        System.out.println("Keys H");
        Iterator<String> it = dist.getKeys().iterator();
        while (it.hasNext()) {
            System.out.println(it.next());
        }
        System.out.println("Keys V");
        Iterator<String> it1 = dist.getKeys("vvv").iterator();
        while (it1.hasNext()) {
            System.out.println(it1.next());
        }
    }

    /**
     * Tree node; a node of dimension d holds the key at position d-1 of the
     * key path, its children are looked up by the key at position d.
     */
    private class Value {

        String key;
        double val;
        /**
         * Depth in the tree: 0 for the root and the parent's plus one for each child, so it equals
         * the length of the path ending here.
         */
        short dimension;
        /**
         * Created lazily; null until set, get or getKeys first walks below this node.
         */
        Vector<Value> values;

        /**
         * The value -9 means unset, and the dimension of 1 is a default that both the root setup
         * and child creation overwrite.
         */
        Value() {
            val = -9;
            dimension = 0 + 1;
            values = null;
        }

        /**
         * Stores only where the path ends and the last key matches; otherwise it passes on to the
         * child keyed by keys[dimension], appending one when absent. For set(v,"a","1"): root dim
         * 0 → new child "a" dim 1 → new child "1" dim 2, where length 2 equals dim and v lands.
         */
        void set(double value, short depth, String... keys) {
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
         * At the level whose dimension equals the key count it returns its children's keys; above
         * that it visits every child, not only the one matching the given key, and merges their
         * lists without duplicates in first-seen order.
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
         * Same walk as set but never adds nodes; once no child matches, -9 comes back. It does
         * leave an empty child list on nodes it passes.
         */
        double get(short depth, String... keys) {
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
