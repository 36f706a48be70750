/*
 * Runs validators over contexts in list order, one context at a time. A validator is skipped
 * unless every precondition it declares matches an outcome recorded earlier in the same run,
 * across all contexts. Each check that runs is recorded as an outcome, whether it passed or
 * failed. Errors are collected and tagged with their context and validator, then passed to that
 * validator's handler. A ValidationException from a handler stops the run. Subclasses supply the
 * contexts and the validators for each context.
 */
package com.mirevo.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class ValidationService
{

  /**
   * Holds the errors of the latest run only, since Validate clears it first; the getter returns
   * this live list.
   */
  private List validationErrors = new ArrayList();


  public final List getValidtionErrors()
  {
    return validationErrors;
  }

  protected abstract List getValidationContexts();

  protected abstract List getValidators(ValidationContext context);


  public final void Validate() throws ValidationException
  {
    validationErrors.clear();

    List contexts = getValidationContexts();

    ListIterator iterContexts = contexts.listIterator();

    // One record per executed check; contains() relies on ValidatorPreCondition.equals to match a
    // declared condition against these records.
    List preConditions = new ArrayList(5);

    while (iterContexts.hasNext())
    {
      ValidationContext context = (ValidationContext) iterContexts.next();
      List validators = getValidators(context);
      ListIterator iterValidators = validators.listIterator();
      while (iterValidators.hasNext())
      {
        Validator validator = (Validator) iterValidators.next();
        // A validator with an empty precondition list always runs; a skipped one adds no record,
        // so validators that depend on it are skipped too.
        if (validator.preConditions.size() > 0)
        {
          boolean notExecuted = false;

          // skip the validator unless all of its preconditions were recorded
          for (int i = 0; i < validator.preConditions.size(); i++)
          {
            if (preConditions.contains(validator.preConditions.get(i)) == false)
            {
              notExecuted = true;
              break;
            }
          }

          if (notExecuted == true)
          {
            continue;
          }
        }

        ValidationError err = validator.check(context);
        if (err == null)
        {
          throw new Error("Validator " + validator.getClass().getName() +
                          "'s check method MUST NOT return null, if no errors found please return NoError.getInstance()");
        }
        else
        {

          ValidatorPreCondition condition = null;
          // Success is detected by identity with the NoError singleton, so a separate NoError-like
          // object would count as an error.
          if (err != NoError.getInstance())
          {
            condition = new ValidatorPreCondition(validator, validator.getClass(), err.getClass(), true);

            validationErrors.add(err);
            // Context and validator are set before the handler runs, so the handler can read them
            // from the error.
            err.context = context;
            err.validator = validator;
            try
            {
              validator.handleValidationError(err);
            }
            catch (ValidationException ex)
            {
              // The error stays in validationErrors, and the exception carries it to the caller.
              ex.validationError = err;
              throw ex;
            }

          }
          else
          {
            // A passing check is recorded with NoError as its error class and hasError false.
            condition = new ValidatorPreCondition(validator, validator.getClass(), NoError.class, false);
          }

          preConditions.add(condition);
        }
      }

    }

  }
}
