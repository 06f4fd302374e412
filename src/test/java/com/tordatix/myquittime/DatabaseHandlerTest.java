package com.tordatix.myquittime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	@Test
	public void storesReadsCountsUpdatesAndDeletesItems() {
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.addShoppingListItem(new ShoppingListItem(0, "note", false, "a treat", "Watch", 120.5,
				"", 0, 1, 30, 10, "watch.png"));
		db.addShoppingListItem(new ShoppingListItem(0, "", false, "", "Bike", 300, "", 0, 2, 60, 20, ""));

		ShoppingListItem watch = db.getShoppingListItem(1);
		assertEquals("note", watch.getItemNote());
		assertFalse(watch.getIsPurchased());
		assertEquals("a treat", watch.getItemDescription());
		assertEquals("Watch", watch.getItemName());
		assertEquals(120.5, watch.getCostEstimate(), 0);
		assertEquals(1, watch.getDisplayOrder());
		assertEquals(30, watch.getTimeToSave());
		assertEquals(10, watch.getTimeToWait());
		assertEquals("watch.png", watch.getItemImage());
		assertEquals(2, db.getShoppingListItemsCount());
		assertEquals("Bike", db.getAllShoppingListItems().get(1).getItemName());

		watch.setIsPurchased(true);
		watch.setActualCost(99.99);
		watch.setPurchaseDate("20261216");
		assertEquals(1, db.updateShoppingListItem(watch));
		db.deleteShoppingListItem(db.getShoppingListItem(2));
		assertNull(db.getShoppingListItem(2));

		List<ShoppingListItem> items = db.getAllShoppingListItems();
		assertEquals(1, items.size());
		assertEquals(1, items.get(0).getID());
		assertTrue(items.get(0).getIsPurchased());
		assertEquals(99.99, items.get(0).getActualCost(), 0);
		assertEquals("20261216", items.get(0).getPurchaseDate());
		assertEquals(1, db.getShoppingListItemsCount());
	}
}
