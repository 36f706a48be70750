/*
 * Base for one check. A subclass implements check and may override handleValidationError to stop
 * the run. Through the final addPreCondition overloads, it also registers which results of other
 * validators must come first.
 */
package com.mirevo.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * One check that ValidationService runs on each context. check returns the error found, or
 * NoError.getInstance(); handleValidationError is then called for a real error and may stop the
 * run by throwing. A validator with preconditions runs only after checks matching all of them
 * have run earlier in the same run.
 */
public abstract class Validator
{
  /**
   * Holds the registered conditions in the order added. Each addPreCondition call appends a new
   * ValidatorPreCondition, so adding the same condition twice stores it twice. The list is
   * package-private so ValidationService can read it.
   */
  List preConditions = new ArrayList(2);

  protected abstract ValidationError check(ValidationContext context);

  /**
   * By default an error is only recorded, and the run goes on.
   */
  protected void handleValidationError(ValidationError error) throws ValidationException
  {
  }

  /** Runs only after the given validator has run with (or without) an error. */
  protected final void addPreCondition(Validator validator, boolean hasError)
  {
    preConditions.add(new ValidatorPreCondition(validator, hasError));
  }

  /** Runs only after the given validator has found an error of the given class. */
  protected final void addPreCondition(Validator validator, Class errorClass)
  {
    preConditions.add(new ValidatorPreCondition(validator, errorClass));
  }

  /** Runs only after a validator of the given class has run with (or without) an error. */
  protected final void addPreCondition(Class validatorClass, boolean hasError)
  {
    preConditions.add(new ValidatorPreCondition(validatorClass, hasError));
  }

  /** Runs only after a validator of the given class has found an error of the given class. */
  protected final void addPreCondition(Class validatorClass, Class errorClass)
  {
    preConditions.add(new ValidatorPreCondition(validatorClass, errorClass));
  }
}
