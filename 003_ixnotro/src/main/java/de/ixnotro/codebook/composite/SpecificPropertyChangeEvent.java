/*
 * Property change event also recording the object that initiated it.
 */
package de.ixnotro.codebook.composite;

import java.beans.PropertyChangeEvent;

public class SpecificPropertyChangeEvent extends PropertyChangeEvent {
    public SpecificPropertyChangeEvent(Object source, String name, Object value, Object oldval, Object activator) {
        // PropertyChangeEvent takes old before new, hence the swap.
        super(source, name, oldval, value);
        setPropagationId(activator);
    }
}
