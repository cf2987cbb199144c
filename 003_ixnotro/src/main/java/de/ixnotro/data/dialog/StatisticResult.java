/*
 * Calls that give a result view its input data and properties, get its panel and refresh it.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.statistic.StatisticInputData;

import java.awt.Component;
import java.util.Properties;

public interface StatisticResult {
	
	public void setInputData(StatisticInputData input);
	public void setProperties(Properties props);
	public Component getResultPanel();
	public void refresh();
	
}
