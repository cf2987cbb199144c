/*
 * Compares a German and an English questionnaire, both read from one chosen directory, and prints
 * the differences to standard output. The constructor first calls choose to fill the two text
 * buffers. It then deserializes each buffer into a Codebook and collects its items as an ordered
 * list, plus an ID map for the English side. Four reports follow in order: positional type sync
 * with number comparison by ID, English IDs never matched, variable names by position, and
 * closed-answer values by position. main builds one instance and then exits.
 */
package de.ixnotro.development;

import de.ixnotro.QtafiClient;
import de.ixnotro.codebook.Codebook;
import de.ixnotro.codebook.composite.CloseAnswerItem;
import de.ixnotro.codebook.composite.FormItem;
import de.ixnotro.codebook.composite.Page;
import de.ixnotro.codebook.composite.Value;
import de.ixnotro.codebook.composite.Variable;
import de.ixnotro.util.CommonFileSelector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JFileChooser;

public class DE_EN_Vergleich {

	/**
	 * Raw file contents. Both stay null when the dialog is cancelled, and enbuf also stays null
	 * when reading stops before the English file.
	 */
	StringBuffer debuf,enbuf;
	Codebook cb_de = new Codebook();
	Codebook cb_en = new Codebook();
	
	public DE_EN_Vergleich(){
		choose();

		Vector<FormItem> deits = new Vector<FormItem>();
		Vector<FormItem> enits = new Vector<FormItem>();
		HashMap<String,FormItem> enitsmap = new HashMap<String,FormItem>();
		Vector<String> unusedenitems = new Vector<String>();
		
		if (debuf!=null){
			cb_de.deserialize(debuf);
			cb_de.collectItems(deits);
		}
		if (enbuf!=null){
			cb_en.deserialize(enbuf);
			cb_en.collectItems(enits);
			cb_en.collectIdedItems(enitsmap);
		}

		// Every non-empty English ID starts as unused. The first pass removes each ID that German
		// also has, so what remains is printed as English-only.
		Iterator<String> it = enitsmap.keySet().iterator();
		while(it.hasNext()) {
			String si = it.next();
			if (si.length()>0) unusedenitems.add(si);
		}
		
		System.out.println("ID COMPARE");
		System.out.println("ID \t\tDENUM \t\tENNUM");
		Iterator<FormItem> it1 = deits.iterator();
		int pa = 0;
		int c = 0;
		while (it1.hasNext()) {
			FormItem deitem = it1.next();
			// Items are paired by list position, and only while English still has an item at index
			// c. A German Page must meet a Page; any other German item must meet an item of the
			// same class.
			if (enits.size() > c) {
				FormItem enit = enits.get(c);
				if (deitem instanceof Page) {
					pa++;
					if (!(enit instanceof Page)) {
						System.out.println("*************** OUT OF SYNC Page " + pa);
					}
				} else {
					if (!deitem.getClass().equals(enit.getClass())) {
						System.out.println("*************** OUT OF SYNC Item "+deitem);
					}
				}
			}

			String id = deitem.getId();
			if (id.length()!=0) {
				unusedenitems.remove(id);
				if (enitsmap.containsKey(id)) {
					FormItem enitem = enitsmap.get(id);
					if (deitem.getNumber()!=null){
						if (!deitem.getNumber().equals(enitem.getNumber())) {
							System.out.println(id + "\t\t" + deitem.getNumber()+ "\t\t" + enitem.getNumber()+ "\t\t(!)");
						} 
					}else if (enitem.getNumber()!=null){
						System.out.println(id + "\t\t" + "imp" + "\t\t" + enitem.getNumber()+ "\t\t(!)");
					}
				} else {
					// The German ID is missing from the English map; ??? marks the absent side.
					System.out.println(id + "\t\t" + deitem.getNumber()+ "\t\t" + "???" + "\t\t(!)");
				}
			}
			c++;
		}
		
		if (unusedenitems.size()>0){
			System.out.println("\nREMAINING ENGLISH ITEMS:");
			Iterator<String> it2 = unusedenitems.iterator();
			while (it2.hasNext()) {
				System.out.println(it2.next());
			}
		}
		
		
		System.out.println("\nVARIABLES\nID\t\tDE_VAR\t\tEN_VAR");
		Iterator<FormItem> it2 = deits.iterator();
		while (it2.hasNext()) {
			FormItem deitem = it2.next();
			String id = deitem.getId();
			if (id.length()==0) continue;
			if (!enitsmap.containsKey(id)) continue;
			FormItem enitem = enitsmap.get(id);
			
			LinkedList<Variable> del = deitem.getVariables();
			LinkedList<Variable> enl = enitem.getVariables();
			Iterator<Variable> deit = del.iterator();
			int n = 0;
			while (deit.hasNext()) {
				Variable devar = deit.next();
				// Variables are paired by index and only mismatches are printed. For example,
				// German [a,b,c] against English [a,x] prints b/x and then c/???. Extra English
				// variables are never reported.
				if (enl.size()>n){
					Variable envar = enl.get(n);
					if (!devar.getName().equals(envar.getName())){
						System.out.println(id + "\t\t" + devar.getName()+ "\t\t" + envar.getName()+ "\t\t(!)");
					}
				}else{
					System.out.println(id + "\t\t" + devar.getName()+ "\t\t" + "???" + "\t\t(!)");
				}
				n++;
			}
		}
		
		System.out.println("\nVALUES\nID\t\tDE_VAL\t\tEN_VAL");
		Iterator<FormItem> it3 = deits.iterator();
		while (it3.hasNext()) {
			FormItem deitem = it3.next();
			String id = deitem.getId();
			if (id.length()==0) continue;
			if (!(deitem instanceof CloseAnswerItem)) continue;
			if (!enitsmap.containsKey(id)) continue;
			FormItem enitem = enitsmap.get(id);
			
			LinkedList<Value> del = ((CloseAnswerItem)deitem).getValues();
			// The English item with the same ID must also be a CloseAnswerItem. Otherwise the
			// mismatch is printed and the item is skipped.
			if (!(enitem instanceof CloseAnswerItem)) {
				System.out.println("*************** OUT OF SYNC Item " + id);
				continue;
			}
			LinkedList<Value> enl = ((CloseAnswerItem)enitem).getValues();
			Iterator<Value> deit = del.iterator();
			int n = 0;
			while (deit.hasNext()) {
				Value deval = deit.next();
				if (enl.size()>n){
					Value enval = enl.get(n);
					boolean eq = deval.getValue().equals(enval.getValue());
					// Unlike variables, every value pair is printed, with (!) appended only when
					// the two differ.
					System.out.println(id + "\t\t" + deval.getValue()+ "\t\t" + enval.getValue()+ ""+(!eq?"\t\t(!)":""));
				}else{
					System.out.println(id + "\t\t" + deval.getValue()+ "\t\t" + "???" + "\t\t(!)");
				}
				n++;
			}
		}
		
	}
	
	public void choose(){
		CommonFileSelector chooser = new CommonFileSelector();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setCurrentDirectory(new File(QtafiClient.defaultlocalpath));
		int res = chooser.showOpenDialog(null);
		if (res == JFileChooser.APPROVE_OPTION) {
			try {
				File f = chooser.getSelectedFile();

				// Remembers the parent of the chosen directory so the next dialog opens there.
				QtafiClient.defaultlocalpath = chooser.getSelectedFile().getParentFile().getAbsolutePath();
				
				// The German file is read first. If it or the English file cannot be opened, the
				// exception is printed and the buffer not yet read stays null.
				BufferedReader reader = new BufferedReader(new FileReader(new File(f.getAbsolutePath() + "/.questionnaire")));
				debuf = new StringBuffer();
				String line;
				try {
					while ((line = reader.readLine())!=null) {
						debuf.append(line+"\n");
					}
				} finally {
					reader.close();
				}

				BufferedReader enreader = new BufferedReader(new FileReader(new File(f.getAbsolutePath() + "/.questionnaire_en")));
				enbuf = new StringBuffer();
				try {
					while ((line = enreader.readLine())!=null) {
						enbuf.append(line+"\n");
					}
				} finally {
					enreader.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		new DE_EN_Vergleich();
		System.exit(0);
	}
	
}
