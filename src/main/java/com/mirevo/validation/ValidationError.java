/*
 * Describes one failed check. ValidationService fills the validator and context fields after the
 * check returns, and a handler can mark the error as handled, with or without a message.
 */
package com.mirevo.validation;

public abstract class ValidationError
{
  private boolean handled = false;
  protected String errorMessage = "";
  private String handleMessage = "";

  Validator validator;

  public final Validator getValidator()
  {
    return validator;
  }

  ValidationContext context;

  public final ValidationContext getContext()
  {
    return context;
  }

  public final String getHandleMessage()
  {
    return handleMessage;
  }

  public final String getErrorMessgage()
  {
    return errorMessage;
  }

  public final void setHandled()
  {
    this.handled = true;
  }

  /**
   * Each call replaces the stored message; the no-argument form keeps the earlier message.
   */
  public final void setHandled(String message)
  {
    this.handleMessage = message;
    this.handled = true;
  }

  public final boolean isHandled()
  {
    return handled;
  }
}
