/*
 * Carries a validator's decision to stop a run, together with the error it was handling.
 */
package com.mirevo.validation;

/**
 * Thrown by a validator's handleValidationError to stop the run. ValidationService attaches the
 * error being handled.
 */
public class ValidationException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * Package-private so ValidationService can set it; it stays null when nothing sets it, since
   * neither constructor does.
   */
  ValidationError validationError;

  public ValidationException()
  {
    super();
  }

  public ValidationException(String message)
  {
    super(message);
  }

  public final ValidationError getValidationError()
  {
    return validationError;
  }
}
