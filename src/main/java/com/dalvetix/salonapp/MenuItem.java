/*
 * Holds the title shown for one navigation row, taken from a Section or given directly.
 */
package com.dalvetix.salonapp;

public class MenuItem {
	public String title;
	
	MenuItem(Section s) {
		title = s.title;
	}

	MenuItem(String ttl) {
		title = ttl;
	}
}
