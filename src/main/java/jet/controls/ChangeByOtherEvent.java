/*
 * A property change event fired when a formula or style changes another property's value.
 */
package jet.controls;

import java.beans.PropertyChangeEvent;

/**
 * The change event a property fires when another property (a formula or a style) changes its
 * value through setChangeByObject.
 */
public class ChangeByOtherEvent extends PropertyChangeEvent {
    /**
     * The source is always a JetProperty, the property whose value changed. The name and the
     * values pass to PropertyChangeEvent unchanged.
     */
    public ChangeByOtherEvent(JetProperty source, String propertyName, Object oldValue, Object newValue) {
        super(source, propertyName, oldValue, newValue);
    }
}
