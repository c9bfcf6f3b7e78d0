/*
 * The two kinds of link. Each kind has its own item and distance limit, and links of different
 * types never match. Saves store the constant name.
 */
package com.ralrator.virtualcable.cable;

public enum CableType {
	PERIPHERAL,
	REDSTONE
}
