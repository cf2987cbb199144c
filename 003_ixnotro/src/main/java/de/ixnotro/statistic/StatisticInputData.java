package de.ixnotro.statistic;

import de.ixnotro.data.generic.DataHolder;

import java.util.Vector;

/**
 * Contains the basic data Dimension to Analyse
 */
public interface StatisticInputData {
    
    /**
     * get a ready to use data holder
     */
    DataHolder getData();
    
    /**
     * set the Variables to use
     */
    void setVariablesX(Vector<String> vars);
    /**
     * Same contract as setVariablesX, for the Y variables.
     */
    void setVariablesY(Vector<String> vars);
    
    /**
     * get  the Variables
     */
    Vector<String> getVariablesX();
    Vector<String> getVariablesY();
    
    
}
