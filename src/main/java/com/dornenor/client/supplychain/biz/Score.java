package com.dornenor.client.supplychain.biz;

/**
 * One change of the user's points.
 */
public class Score {

	private int id;

	// signed: positive earned, negative spent
	private int score;

	// 1 下单获得, 2 兑换消费, 3 退货扣除, 4 活动赠送
	private int type;

	private long orderId;

	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The label of the type; any other type reads as "其他".
	 */
	public String getTitle() {
		return type == 1?"下单获得":type == 2?"兑换消费":type == 3?"退货扣除":type == 4?"活动赠送":"其他";
	}

}
