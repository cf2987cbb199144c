/*
 * Counts occurrences of key paths in a tree and keeps two running totals, one for every increment
 * call and one for calls whose keys contain no "-9". It implements StatisticDistribution, and
 * debugString takes any implementation of that interface. Paths are walked through the inner Value
 * nodes: writes create nodes, reads return -9 for a missing path, while a node that exists but was
 * never set reports -1.
 */
package de.ixnotro.statistic;

import java.util.Iterator;
import java.util.Vector;

/**
 * A Data Holding Tree Class
 */
public class StatisticDistributionImpl implements StatisticDistribution {

    private Value data;
    /**
     * Number of increment calls, "-9" keys included; set does not change it.
     */
    private int count;
    /**
     * increment calls whose keys hold no "-9" entry.
     */
    private int valid_cases;

    public StatisticDistributionImpl() {
        count = 0;
        valid_cases = 0;
        data = new Value();
        data.dimension = 0;
        data.key = "root";
    }

    /**
     * Resets both totals along with the tree.
     */
    public void clear() {
        count = 0;
        valid_cases = 0;
        data = new Value();
        data.dimension = 0;
        data.key = "root";
    }

    public int get(String... keys) {
        return data.get((short) 1, keys);
    }

    /**
     * Writes straight to the tree without touching count or valid_cases.
     */
    public void set(int value, String... keys) {
        data.set(value, (short) 1, keys);
    }

    /**
     * Both totals move once per call, even when a path repeats. A negative read covers -9 for a
     * new path and -1 for an inner node and stores 1; after increment("a","1","x"),
     * increment("a","1") turns node 1's -1 into 1.
     */
    public void increment(String... keys) {
        count++;
        if (!containsMissing(keys)) {
            valid_cases++;
        }
        int v = data.get((short) 1, keys);
        if (v < 0) {
            data.set(1, (short) 1, keys);
        } else {
            v++;
            data.set(v, (short) 1, keys);
        }
    }

    /**
     * Any key equal to "-9" keeps the increment call out of valid_cases.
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
     * n keys select level n+1; key values are ignored, so getKeys("vvv") returns every
     * second-level key.
     */
    public Vector<String> getKeys(String... keys) {
        return data.getKeys((short) 1, keys);
    }

    /**
     * In main each of the six top-level keys a to f gets the merged list 1 to 6, so 36 lines
     * print, six showing 1 and the rest -9.
     */
    public static String debugString(StatisticDistribution sd) {
        StringBuffer result = new StringBuffer();
        Iterator<String> it1 = sd.getKeys().iterator();
        while (it1.hasNext()) {
            String outerKey = it1.next();
            Iterator<String> it2 = sd.getKeys(outerKey).iterator();
            while (it2.hasNext()) {
                String innerKey = it2.next();
                int v = sd.get(outerKey, innerKey);
                result.append("(" + outerKey + "," + innerKey + "):" + v + "\n");
            }
        }
        return result.toString();
    }

    public static void main(String... args) {
        StatisticDistributionImpl dist = new StatisticDistributionImpl();
        dist.increment("a", "1");
        dist.increment("b", "2");
        dist.increment("c", "3");
        dist.increment("d", "4");
        dist.increment("e", "5");
        dist.increment("f", "6");
        System.out.println(debugString(dist));
        // Prints -9: d exists, but its only child is 4.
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

    public int getCount() {
        return count;
    }

    public int getValidCases() {
        return valid_cases;
    }

    /**
     * Tree node; a node of dimension d holds the key at position d-1 of the
     * key path, its children are looked up by the key at position d.
     */
    private class Value {

        String key;
        int count;
        short dimension;
        Vector<Value> values;

        Value() {
            // -1 marks a node on a path whose count was never set, unlike the -9 get returns when
            // the path is absent.
            count = -1;
            dimension = 0 + 1;
            values = null;
        }

        /**
         * Stores only where the path ends at this node; otherwise the child keyed by
         * keys[dimension] takes over, appended first if absent, so a new path is built one node
         * per key.
         */
        void set(int value, short depth, String... keys) {
            if (keys.length == dimension && keys[keys.length - 1].equals(key)) {
                count = value;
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
         * When the key count equals this dimension it lists the children's keys; above that it
         * descends into every child and merges results without duplicates.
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
         * Same walk as set but adds no nodes; a missing child yields -9, though an empty child
         * list may be created.
         */
        int get(short depth, String... keys) {
            if (keys.length == dimension && keys[keys.length - 1].equals(key)) {
                return count;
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
