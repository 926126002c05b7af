/*
 * Builds one SearchCacheManager and one DataCacheManager from the given BusinessManager at
 * construction, and hands out those same instances through its two getters.
 */
package com.selnobex.seagatemedia.business;

import com.selnobex.seagatemedia.business.listing.DataCacheManager;
import com.selnobex.seagatemedia.business.listing.SearchCacheManager;

public class BusinessServices {

	private SearchCacheManager searchCacheManager;
	private DataCacheManager dataCacheManager;
	private BusinessManager host;

	public BusinessServices(BusinessManager host) {
		this.host = host;
		searchCacheManager = new SearchCacheManager(this.host);
		dataCacheManager = new DataCacheManager(this.host);
	}

	/**
	 * Returns the same instance on every call; it is never null after construction.
	 */
	public SearchCacheManager getScanHelper() {
		return searchCacheManager;
	}

	public DataCacheManager getNetworkHelper() {
		return dataCacheManager;
	}

}
