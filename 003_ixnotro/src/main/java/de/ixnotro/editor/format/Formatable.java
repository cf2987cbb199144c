package de.ixnotro.editor.format;

/**
 * An object that can be formatted to a stringbuffer.
 * 
 *
 */
public interface Formatable {
    
    /**
     * Formatting an object to a stringbuffer
     * @param sb
     */
    public void format(StringBuffer sb) ;

}
