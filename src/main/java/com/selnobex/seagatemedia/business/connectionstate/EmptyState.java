/*
 * Connection state handler whose enter leaves the BusinessManager untouched, so moving into it has
 * no side effects.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;

public class EmptyState extends StateHandler<BusinessManager> {
    @Override
    public void enter(BusinessManager context) {
        // intentionally does nothing
    }
}
