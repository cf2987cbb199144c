package de.ixnotro.log;

import de.ixnotro.data.datamodel.CachedDataModel;
import de.ixnotro.data.datamodel.DataTableModel;

/** LogData is a wrapper for CachedDataModel.
 */
public class LogData extends DataTableModel {
	static LogData instance;

	public LogData(CachedDataModel model) {
		super(model);
	}

	/**
	 * Replaces the shared instance with a new one wrapping the given model.
	 */
	public static void buildInatance(CachedDataModel d) {
		instance = new LogData(d);
	}

	/**
	 * Returns null until buildInatance has been called; each later call replaces the held
	 * instance.
	 */
	public static LogData getInstance() {
		return instance;
	}

}
