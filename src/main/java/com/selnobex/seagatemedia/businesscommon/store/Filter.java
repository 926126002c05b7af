package com.selnobex.seagatemedia.businesscommon.store;

/**
 * filters objects
 *
 */
public interface Filter {

    /**
     * accept or reject the object
     *
     * @param o object on stake
     * @return true if object is accepted false otherwise
     */

    public boolean accept(Object o);

}
