package com.teldanix.videomaster.adapter;

/**
 * Listener type for taps on an adapter's items of type T; nothing is called on it.
 */
public interface OnItemClickListner<T> {
}
