/*
 * loadDataList is empty here; the base layout shows without list data.
 */
package com.dornenor.client.supplychain.activities.goods;

public class SalingFragment extends GoodsContentBaseFragment{
	
	
	@Override
	protected void loadDataList() {
	}
}
