package de.ixnotro.log;

import de.ixnotro.data.charts.BarChart;
import de.ixnotro.util.graphics.Histogram;
import de.ixnotro.util.graphics.Imaginable;
import de.ixnotro.util.graphics.IntegerHistogramData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ProgressMonitor;
import javax.swing.table.DefaultTableModel;

public class LogView extends JPanel
{
    // the logging data
    private LogData data;
    /** the data for the days chart */
    private IntegerHistogramData daydata;
    /** the data for the monthes chart */
    private IntegerHistogramData monthdata;
    /** the chart */
    private BarChart chart;
    
    // paintable versions
    /** the paintable version */
    private Histogram histogram = null;
    /** the paintable version for the monthes data */
    private Histogram monthhistogram = null;
    
    // the table of pages and their durations
    /** the table data */
    private DefaultTableModel pagedata;
    /** the table */
    private JTable pagedatatable;
    /** table for the page duration */
    private Vector<Integer> totalduration;
    /** table for the page count */
    private Vector<Integer> writecount;
    
    
    // the panels for rendering the charts
    private DrawedPanel firstpanel;
    private DrawedPanel secondpanel;

    
    // TODO: put all renderers and panels here in a seperate class
    

    public LogView ()
    {
        
        // One row, three columns with 10-pixel gaps; the add order below fixes the left-to-right
        // order: month chart, day chart, page table.
        setLayout(new GridLayout(1, 3, 10, 10));
        
        // here will be the first chart printed
            firstpanel = new DrawedPanel();
        add(firstpanel);
        
        // here will be the second chart printed
        secondpanel = new DrawedPanel();
        add(secondpanel);
        
        // here will be the pages table write
        pagedata = new DefaultTableModel();
        pagedatatable = new JTable(pagedata);
        JScrollPane scroll = new JScrollPane(pagedatatable);
        add(scroll);
        
        
    }
    
    /**
     * initializes the pages of the current logfile
     */
    public void clearPageData ()
    {
        // Define the table columns
        pagedata.setDataVector(
            new Object [][] {},
            new Object [] {"Page", "Access","Duration [min]"}
        );
    }
        
    /**
     * sets the logging data
     * @param d the log data
     */
    public void setLogData(LogData d)
    {
        // Must be assigned before Calc is created, because the Calc constructor reads
        // data.getSize() for the progress range.
        data = d;
        Thread cc = new Thread(new Calc());
        cc.run();
    }
    
    
    /**
     * Builds the two histograms and fills the page table from the current log data in one pass
     * over all entries.
     */
    class Calc implements Runnable
    {

        ProgressMonitor monitor;
        
        
        /** current time */ 
        Calendar calendar = Calendar.getInstance();
        // part A - create first chart
        // part B - analyse pages and stay duration
        /** the intervall of the first chart */
        int dayinterval;
        /** the month interval 30*24*60*60 seconds = 30 days */
        int monthinterval;
        /** seconds since 1970 */
        int now;
        /** today */
        int today;
        /** this month */
        int thismonth;
        /** start day */
        int startday;
        /** start of the month histogram */
        int monthoffset;
        
        
        // part B members
        /** table for the page duration */
        Vector<Integer> totalduration = new Vector<Integer>();
        /** table for the page count */
        Vector<Integer> writecount = new Vector<Integer>();

        
        /**
         * Constructor for calculating the log data
         */
        Calc ()
        {
            // part A init
            calendar = Calendar.getInstance();
            // Seconds per day (86400) and per 30-day "month" (2,592,000); all times here are in
            // seconds since 1970.
            dayinterval = 24*60*60;
            monthinterval = dayinterval*30;
            now = (int) (System.currentTimeMillis() / 1000L);
            today = now/dayinterval;
            thismonth = now/monthinterval;
            // The day chart covers the last 30 days, e.g. now=1,000,000,000 gives a start of
            // 997,408,000.
            startday = now-dayinterval*30;
            // The month chart covers twelve 30-day intervals, i.e. the last 360 days.
            monthoffset = now-monthinterval*12;           
            
            // part B init,

            clearPageData();
            
            // progress monitor
            monitor = new ProgressMonitor(LogView.this, "calculating...", "", 0, data.getSize());
            // The range matches the loop over entries, so progress i of getSize() tracks the rows
            // processed.
            monitor.setProgress(0);
            // The dialog is only shown if the work is predicted to take longer than the 5 ms
            // decision time.
            monitor.setMillisToDecideToPopup(5);
        }
            
        
        
        
        /**
         * Runs on whichever thread calls it.
         */
        public void run()
        {
                    // part A - creation of the interval data
            daydata = new IntegerHistogramData(dayinterval, startday, now, "Days" , Color.RED);
            monthdata = new IntegerHistogramData(monthinterval, monthoffset, now, "Month" , Color.BLUE);
                    
                // fill histogram data with data from logfile
            for (int i=0; i < data.getSize(); i++)
            {
                // part B only - progress monitor
                monitor.setProgress(i);
                
                // Each field is read through toString() and parsed as an int; a non-numeric value
                // throws NumberFormatException, which is not caught here and ends the whole pass.
                int requesttime = Integer.parseInt(data.getValue("requesttime", i).toString());
                int writetime = Integer.parseInt(data.getValue("writetime", i).toString());
                
                // part B only      
                int duration = writetime - requesttime;
                // Page numbers are used directly as table row indices and as indices into
                // totalduration and writecount.
                int requestpage = Integer.parseInt(data.getValue("requestpage", i).toString());
                int writepage = Integer.parseInt(data.getValue("writepage", i).toString());
                
                // make the table bigger if necessary
                if (pagedata.getRowCount() <= requestpage)
                    for (int row = pagedata.getRowCount(); row <= requestpage; row++)
                    {
                        // New rows start as {page, 0, 0}, and both vectors grow in step, so row n
                        // always describes page n.
                        pagedata.addRow(new Object [] {row,0,0});
                        totalduration.add(0);
                        writecount.add(0);
                    }
                
                // The write page may lie beyond the request page, so the table is grown for it
                // separately.
                if (pagedata.getRowCount() <= writepage)
                        for (int row = pagedata.getRowCount(); row <= writepage; row++)
                        {
                            pagedata.addRow(new Object [] {row,0,0});
                            totalduration.add(0);
                            writecount.add(0);
                        }
                
                // just for avoiding to much chaos
                if (duration > 3)
                {
                
                    // access count of the requested page
                    pagedata.setValueAt(Integer.parseInt(pagedata.getValueAt(requestpage, 1).toString())+1, requestpage, 1);
                    
                    // page duration (time for filling and writing to the same page)
                    totalduration.set(writepage, totalduration.get(writepage)+duration);
                    // Incremented before the division below, so the divisor is at least 1.
                    writecount.set(writepage, writecount.get(writepage)+1);
                    // Integer division yields whole seconds, e.g. 125 s over 2 writes gives 62,
                    // shown as 1.0333334 minutes. Only entries longer than 3 seconds take part.
                    float mean = totalduration.get(writepage) / writecount.get(writepage);
                    pagedata.setValueAt(Float.toString(mean/60f), writepage, 2);
                }
                
                // Every entry is counted in both histograms, including those skipped above for a
                // duration of 3 seconds or less.
                daydata.addValue(requesttime);
                monthdata.addValue(requesttime);
                
            }
            //part B
            float totalmin = 0;
            // calculate total minutes
            for (int pp = 0; pp < pagedata.getRowCount(); pp++)
            {
                // Rows that were never written still hold Integer 0, which parses as 0. This sums
                // the per-page means, not the total time spent.
                totalmin += Float.parseFloat(pagedata.getValueAt(pp, 2).toString()); 
            }
            
            // Appended after the summing loop, so the Total row is not part of its own sum.
            pagedata.addRow(new Object [] {"Total", "---", Float.toString(totalmin)});
            monitor.close();
                    
                    
            // Part A - painting the chart
            histogram = new Histogram();
            secondpanel.imaginable = histogram;
            histogram.addValue(daydata);

                    
            monthhistogram = new Histogram();
            monthhistogram.addValue(monthdata);
            firstpanel.imaginable = monthhistogram;
            firstpanel.repaint();
            secondpanel.repaint();
        }
    }
    
    
    /**
     * Inner class which simply draws a swing impaginable 
     *
     */
    class DrawedPanel extends JPanel
    {
        Imaginable imaginable = null;
        
        public DrawedPanel ()
        {
            
        }
        
        /**
         * Overrides paint instead of paintComponent, so only the Imaginable is drawn, scaled to
         * the current panel size. Nothing is drawn until one is set.
         */
        public void paint (Graphics g)
        {
            if (imaginable != null)
                imaginable.draw((Graphics2D) g,getWidth(),getHeight());
        }
    }
    
    
    /**
     * Advances a progress monitor every 5 ms until running is cleared. The only place that clears
     * it is finalize.
     */
    class ProgressThread extends Thread
    {  
        private ProgressMonitor monitor;
        private int progress = 0;
        private boolean running = true;
        private JComponent parent;
        
        public ProgressThread(JComponent m)
        {
            parent = m;
            monitor = new ProgressMonitor(m, "rendering...", "",
                    5, 1000);
                monitor.setProgress(2);
            monitor.setMillisToDecideToPopup(0);
            monitor.setMillisToPopup(0);
        }
        
        public void finalize ()
        {
            running = false;
        }
        public void run ()
        {
            
            while (running) {
                monitor.setProgress(progress++);
                try {
                    synchronized (this)
                        {
                            wait(5);
                        }
                } 
                catch (InterruptedException e) { e.printStackTrace(); }
            }
            monitor.close();
        }        
    }
}
