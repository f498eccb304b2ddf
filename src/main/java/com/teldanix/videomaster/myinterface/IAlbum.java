package com.teldanix.videomaster.myinterface;

/**
 * Listener type of the album adapter; nothing is called on it.
 */
public interface IAlbum {
}
