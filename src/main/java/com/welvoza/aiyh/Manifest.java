/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.welvoza.aiyh;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.welvoza.iiyh.asean.permission.MAPS_RECEIVE";
	}
}
