/*
 * Empty type that a Caption may reference as its region; it holds no data.
 */
package com.lorralio.imba.subtitle;

public class Region {
}
