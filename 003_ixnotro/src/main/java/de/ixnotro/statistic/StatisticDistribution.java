package de.ixnotro.statistic;

import java.util.Vector;

/**
 * For Statistic Analysis
 */
public interface StatisticDistribution {
    
     /**
     * get the count stored under the given keys
     */
    int get(String ... keys);
    
    /**
     * get keys in depth 1-n
     */
    Vector<String> getKeys(String ... keys);


}
