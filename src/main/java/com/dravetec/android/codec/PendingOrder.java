/*
 * Plain holder for one order row not yet reported. Each column has a package-private getter and
 * setter with no checks, so unset fields stay at Java's defaults of 0 or null.
 */
package com.dravetec.android.codec;

/**
 * One row of the order table that is not yet reported to the pay server.
 */
final class PendingOrder {
	private int oid;
	private String orderId;
	private int coin;
	/**
	 * money is a float, so decimal amounts such as 0.1 are held only approximately.
	 */
	private float money;
	private String itemName;
	private int payFlat;
	private int currency;
	private String serialNo;
	private String orderTime;

	int getOid() {
		return oid;
	}

	void setOid(int oid) {
		this.oid = oid;
	}

	String getOrderId() {
		return orderId;
	}

	void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	int getCoin() {
		return coin;
	}

	void setCoin(int coin) {
		this.coin = coin;
	}

	float getMoney() {
		return money;
	}

	void setMoney(float money) {
		this.money = money;
	}

	String getItemName() {
		return itemName;
	}

	void setItemName(String itemName) {
		this.itemName = itemName;
	}

	int getPayFlat() {
		return payFlat;
	}

	void setPayFlat(int payFlat) {
		this.payFlat = payFlat;
	}

	int getCurrency() {
		return currency;
	}

	void setCurrency(int currency) {
		this.currency = currency;
	}

	String getSerialNo() {
		return serialNo;
	}

	void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	String getOrderTime() {
		return orderTime;
	}

	void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
}
