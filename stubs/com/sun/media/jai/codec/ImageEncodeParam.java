package com.sun.media.jai.codec;

/**
 * Replacement for the JAI codec's encoding settings base: the settings an image encoder is
 * made with.
 */
public class ImageEncodeParam
{
}
