/*
 * Declares the hook through which content feeds its bytes into a sync digest.
 */
package com.amazon.kindle.cms.ipc;

/**
 * Content that can add itself to a sync digest. Both sides must add the same bytes in the same
 * order for their hashes to agree.
 */
public interface Digestible
{
    void digest(Digest digest);
}
