package com.amazon.clouddrive.client.simple;

/**
 * Marker interface for listeners that receive updates.
 */
public interface UpdateListener
{
}
