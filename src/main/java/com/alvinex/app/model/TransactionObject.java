package com.alvinex.app.model;

/** One row of an order: a place (kind 1), an item (2) or an event (3) with its price and quantity. */
public class TransactionObject {

	private int id;
	private String name;
	private int value;
	private int quantity;
	private int kind;

	public TransactionObject(int id, String name, int value, int quantity, int kind) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.quantity = quantity;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	public int getQuantity() {
		return quantity;
	}
}
