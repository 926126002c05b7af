package com.selnobex.seagatemedia.business;

import com.selnobex.seagatemedia.business.listing.DataCacheManager;
import com.selnobex.seagatemedia.business.listing.SearchCacheManager;

/**
 * Holds one helper of each kind, both built on the same host at construction.
 */
public class BusinessServices {

	private SearchCacheManager scanHelper;
	private DataCacheManager networkHelper;
	private BusinessManager host;

	public BusinessServices(BusinessManager host) {
		this.host = host;
		scanHelper = new SearchCacheManager(this.host);
		networkHelper = new DataCacheManager(this.host);
	}

	/**
	 * Returns the same instance on every call; it is never replaced.
	 */
	public SearchCacheManager getScanHelper() {
		return scanHelper;
	}

	public DataCacheManager getNetworkHelper() {
		return networkHelper;
	}

}
