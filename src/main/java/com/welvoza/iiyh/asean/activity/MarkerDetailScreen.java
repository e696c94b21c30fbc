/*
 * Behaves exactly as HTMLDetailScreen and adds nothing of its own.
 */
package com.welvoza.iiyh.asean.activity;

public class MarkerDetailScreen extends HTMLDetailScreen {
}
