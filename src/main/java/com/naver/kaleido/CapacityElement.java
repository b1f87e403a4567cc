package com.naver.kaleido;

/**
 * This class has an element in CapacityLimitedDataType. When the capacity
 * changes, it notifies the change. Because it helps data type to know the
 * element itself changes when the element itself is set or removed.
 * 
 */
class CapacityElement {
    /**
     * Becomes null after remove(), so later set() calls no longer change any capacity.
     */
    private CapacityLimitedDataType datatype;
    private Object e;
    
    CapacityElement(CapacityLimitedDataType datatype, Object e) {
        this.datatype = datatype;
        this.e = e;
    }
    
    /**
     * Reports the size change of old to new to the datatype, then returns the old value.
     */
    Object set(Object newE) {
        Object oldE = this.e;
        this.e = newE;
        if (datatype != null) {
            datatype.capacityChange(oldE, newE);
        }
        return oldE;
    }
    
    /**
     * Takes the element's size off the datatype's total before detaching it.
     */
    void remove() {
        if (datatype != null) {
            datatype.capacityChange(e, null);
        }
        e = null;
        datatype = null;
    }
    
    Object get() {
        return e;
    }
    
    CapacityLimitedDataType getDatatype() {
        return datatype;
    }
    
    @Override
    public int hashCode() {
        return e.hashCode();
    }
}
