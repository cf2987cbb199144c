/*
 * Sink that receives report output in pieces of type A.
 */
package de.ixnotro.data.report;

public interface Appendable<A> {
		public void append(A s);
	}
