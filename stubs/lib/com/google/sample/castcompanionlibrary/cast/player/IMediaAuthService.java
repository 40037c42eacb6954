/*
 * Stand-in for com.google.sample.castcompanionlibrary.cast.player.IMediaAuthService (cast
 * companion library), which no registry serves. The app only names the type.
 */
package com.google.sample.castcompanionlibrary.cast.player;

/**
 * Authorizes media before it is cast.
 */
public interface IMediaAuthService {
}
