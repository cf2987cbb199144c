/*
 * Base for result views that holds the input data, the shared properties and a map from each
 * selected variable to its codebook item, which fetchItems rebuilds.
 */
package de.ixnotro.data.dialog;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.TIME;
import de.ixnotro.statistic.StatisticInputData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.JPanel;

public abstract class DefaultStatisticResult extends JPanel implements StatisticResult {
	
	protected Properties properties;
	protected HashMap<String, FormItem> items = new HashMap();
	
	protected StatisticInputData inputData;
	
	/**
	 * Clears items and refills them from the whole codebook for every X and Y variable. A name not
	 * in the codebook maps to null, and callers then show the raw name.
	 */
	protected void fetchItems(StatisticInputData input) {
		
		HashMap<String, FormItem> m = new HashMap();
		QtafiClient.codebook.collectVariables(m);
		
		items.clear();
		
		Iterator<String> it = input.getVariablesX().iterator();
		while (it.hasNext()) {
			String var = it.next();
			// The two special names get a TIME item instead of a codebook lookup.
			if (var.equals("__inited") || var.equals("__lastchange")) {
				items.put(var, new TIME());
			} else {
				items.put(var, m.get(var));
			}
		}
		
		it = input.getVariablesY().iterator();
		while (it.hasNext()) {
			String var = it.next();
			if (var.equals("__inited") || var.equals("__lastchange")) {
				items.put(var, new TIME());
			} else {
				items.put(var, m.get(var));
			}
		}
		
	}
	
	public void setInputData(StatisticInputData input) {
		inputData = input;
	}
	
	public void setProperties(Properties props) {
		properties = props;
	}
	
}
