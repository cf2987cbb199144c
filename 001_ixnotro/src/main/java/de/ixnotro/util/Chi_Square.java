package de.ixnotro.util;

import java.util.Vector;

public class Chi_Square {

	private Vector<Double> theoretic = new Vector<Double>();
	private Vector<Double> empiric = new Vector<Double>();
	private Vector<Double> categoriesum = new Vector<Double>();
	private double theoriticsum = 0.0;
	private double empiricsum = 0.0;
	private double totalsum = 0.0;


/**
 * Adds a category with its theoretic and empiric value.
 * @param theo
 * @param emp
 */
	public void add(double theo, double emp) {

		theoretic.add(theo);
		empiric.add(emp);
		categoriesum.add(0.0);
		
		theoriticsum += theo;
		empiricsum += emp;
		
		for (int n = 0; n < categoriesum.size(); n ++ ) {		

			categoriesum.set(n, theoretic.get(n) + empiric.get(n));
		}
		
		totalsum += theo;
		totalsum += emp;
	}
	
	public double calculatChiSquare() {
		
		Vector<Double> erw_theoretic = new Vector<Double>();
		Vector<Double> erw_empiric = new Vector<Double>();
		double chi=0;

		for (int n =0; n < categoriesum.size(); n++) {
		   erw_theoretic.add(categoriesum.get(n) * theoriticsum / totalsum);
		}

		for (int n =0; n < categoriesum.size(); n++) {		
		   erw_empiric.add(categoriesum.get(n)* empiricsum / totalsum);
		}

		for (int n =0; n < categoriesum.size(); n++) {		
			chi += Math.pow(erw_empiric.get(n) -  empiric.get(n), 2) / erw_empiric.get(n);
		}
		for (int n =0; n < categoriesum.size(); n++) {
			chi += Math.pow(erw_theoretic.get(n) -  theoretic.get(n), 2) / erw_theoretic.get(n);
		}

		return chi;
	}
	
	static public void main(String[] args) {
		Chi_Square chi = new Chi_Square();
		chi.add(981, 324);
		chi.add(1151, 308);
		
		System.out.println(chi.calculatChiSquare());
	}
}
