/*
 * Plain holder for one shopping-list record, filled either all at once by the full constructor or
 * field by field through the setters after the empty constructor. Nothing is checked or derived;
 * each getter returns what was last stored.
 */
package com.tordatix.myquittime;

/**
 * One row of DatabaseHandler's shopping list table.
 */
public class ShoppingListItem {

	/**
	 * Row id; its accessors are spelled getID and setID, unlike the rest.
	 */
	private int id;
	private String itemNote;
	private boolean isPurchased;
	private String itemDescription;
	private String itemName;
	/**
	 * Money values are doubles, so sums of them carry binary rounding.
	 */
	private double costEstimate;
	/**
	 * Held as text; no date format is enforced here.
	 */
	private String purchaseDate;
	private double actualCost;
	private int displayOrder;
	/**
	 * timeToSave and timeToWait are bare ints; this class keeps no unit for them.
	 */
	private int timeToSave;
	private int timeToWait;
	private String itemImage;

	/**
	 * Leaves numbers at zero, isPurchased false and strings null until set.
	 */
	public ShoppingListItem() {
	}

	/**
	 * Arguments follow the field declaration order; several share a type, so swapped strings,
	 * doubles or ints still compile.
	 */
	public ShoppingListItem(int id, String itemNote, boolean isPurchased, String itemDescription,
			String itemName, double costEstimate, String purchaseDate, double actualCost,
			int displayOrder, int timeToSave, int timeToWait, String itemImage) {
		this.id = id;
		this.itemNote = itemNote;
		this.isPurchased = isPurchased;
		this.itemDescription = itemDescription;
		this.itemName = itemName;
		this.costEstimate = costEstimate;
		this.purchaseDate = purchaseDate;
		this.actualCost = actualCost;
		this.displayOrder = displayOrder;
		this.timeToSave = timeToSave;
		this.timeToWait = timeToWait;
		this.itemImage = itemImage;
	}

	public int getID() { return id; }
	public void setID(int id) { this.id = id; }

	public String getItemNote() { return itemNote; }
	public void setItemNote(String itemNote) { this.itemNote = itemNote; }

	public boolean getIsPurchased() { return isPurchased; }
	public void setIsPurchased(boolean isPurchased) { this.isPurchased = isPurchased; }

	public String getItemDescription() { return itemDescription; }
	public void setItemDescription(String itemDescription) { this.itemDescription = itemDescription; }

	public String getItemName() { return itemName; }
	public void setItemName(String itemName) { this.itemName = itemName; }

	public double getCostEstimate() { return costEstimate; }
	public void setCostEstimate(double costEstimate) { this.costEstimate = costEstimate; }

	public String getPurchaseDate() { return purchaseDate; }
	public void setPurchaseDate(String purchaseDate) { this.purchaseDate = purchaseDate; }

	public double getActualCost() { return actualCost; }
	public void setActualCost(double actualCost) { this.actualCost = actualCost; }

	public int getDisplayOrder() { return displayOrder; }
	public void setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }

	public int getTimeToSave() { return timeToSave; }
	public void setTimeToSave(int timeToSave) { this.timeToSave = timeToSave; }

	public int getTimeToWait() { return timeToWait; }
	public void setTimeToWait(int timeToWait) { this.timeToWait = timeToWait; }

	public String getItemImage() { return itemImage; }
	public void setItemImage(String itemImage) { this.itemImage = itemImage; }
}
