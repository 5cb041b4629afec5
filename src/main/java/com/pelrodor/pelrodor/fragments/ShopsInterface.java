/*
 * Progress, result-update and two shop-search operations that a shops screen must provide.
 */
package com.pelrodor.pelrodor.fragments;

public interface ShopsInterface {
	public void showProgress();

	public void hideProgress();

	public void newSearchResult();
	
	public void findShopsByLocation(String _dcName);

	public void findShopsByAddress(String _address);
	
}
