/*
 * Supplies the single shared result meaning no error was found, so results can be compared by
 * identity.
 */
package com.mirevo.validation;

/**
 * The one result a validator's check returns when it finds nothing wrong.
 */
public final class NoError extends ValidationError
{
  private static final NoError instance = new NoError();

  private NoError()
  {
  }

  public static NoError getInstance()
  {
    return instance;
  }
}
