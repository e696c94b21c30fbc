/*
 * Same as HTMLDetailScreen, under its own activity class name.
 */
package com.welvoza.iiyh.asean.activity;

public class POIDetailScreen extends HTMLDetailScreen {
}
