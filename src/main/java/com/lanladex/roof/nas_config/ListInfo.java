/*
 * Mutable listing request grouping a limit and an offset with a map of string search parameters
 * and an Ordering, built empty for setters or through the four-argument constructor.
 */
package com.lanladex.roof.nas_config;

import java.util.Map;

public class ListInfo {
	private int limit;
	private int offset;
	private Map<String, String> search_parameters;
	private Ordering order;

	/**
	 * Leaves limit and offset at zero and both search_parameters and order null.
	 */
	public ListInfo() {}

	/**
	 * Keeps the caller's map reference rather than a copy, so later changes to that map show
	 * through getSearch_parameters.
	 */
	public ListInfo(int limit, int offset, Map<String, String> search_parameters, Ordering order) {
		this.limit = limit;
		this.offset = offset;
		this.search_parameters = search_parameters;
		this.order = order;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public Map<String, String> getSearch_parameters() {
		return search_parameters;
	}

	public void setSearch_parameters(Map<String, String> search_parameters) {
		this.search_parameters = search_parameters;
	}

	public Ordering getOrder() {
		return order;
	}

	public void setOrder(Ordering order) {
		this.order = order;
	}

}
