package de.ixnotro.codebook.composite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This class enables firing of property change events.
 */
public abstract class ItemBean {
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    
    /**
     * Adds a PropertyChangeListener to the listener list if it is not already
     * in that list.
     * @param l The listener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // PropertyChangeSupport itself would register the same listener twice and notify it twice;
        // equals() decides what counts as the same listener.
        PropertyChangeListener[] listeners = changes.getPropertyChangeListeners();
        for (int i=0; i<listeners.length; i++) {
            if (listeners[i].equals(l)) {
                return;
            }
        }
        changes.addPropertyChangeListener(l);
    }
    
    /**
     * Removes a PropertyChangeListener.
     * @param l The listener
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    /**
     * Fires a PropertyChange.
     * @param evt The PropertyChangeEvent to be fired
     */
    public void firePropertyChangeEvent(PropertyChangeEvent evt) {
        // No event is delivered when the old and new values are both non-null and equal.
        changes.firePropertyChange(evt);
    }
}
