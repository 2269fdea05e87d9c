package com.dornenor.client.supplychain.tasks;

import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;

import java.util.List;
import java.util.concurrent.Future;

/**
 * The futures of requests started together (one per order line when an order is bought again),
 * in the order they were added.
 */
public class TaskGroup {

	private List<Future<Response>> mayFutures = CollectionUtil.newArrayList();

	public void addMayFutres(Future<Response> future) {
		mayFutures.add(future);
	}

	/**
	 * Returns the stored list, not a copy.
	 */
	public List<Future<Response>> getMayFutures() {
		return mayFutures;
	}
}
