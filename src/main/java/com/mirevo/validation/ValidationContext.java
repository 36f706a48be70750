package com.mirevo.validation;

/**
 * What validators check: each implementation carries the objects and flags its validators read
 * and set.
 */
public interface ValidationContext
{
}
