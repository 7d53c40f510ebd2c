/*
 * Wraps one object that can be read until clear() is called.
 */
package app.context;

public class ValueHolder {

    private Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * After this, getValue returns null.
     */
    public void clear() {
        this.value = null;
    }
}
