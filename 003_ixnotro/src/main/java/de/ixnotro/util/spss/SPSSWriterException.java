/*
 * Checked exception carrying a message for SPSS writer errors.
 */
package de.ixnotro.util.spss;

public class SPSSWriterException extends Exception {

    public SPSSWriterException(String mess) {
        super(mess);
    }
}
