/*
 * Serves two roles that conditionType tells apart: a condition a validator declares, or a record
 * of a check that ran. The first four constructors build conditions that match on the validator
 * instance or its class, and on either whether an error occurred or the exact error class. The
 * five-argument constructor builds the record that ValidationService stores after each check.
 * equals compares a condition with a record by the fields that the condition's kind names; any
 * other pair falls back to identity.
 */
package com.mirevo.validation;

class ValidatorPreCondition
{
  public Validator validator;
  public boolean hasError;
  public Class errorClass;
  public Class validatorClass;

  /**
   * Only the fields a kind uses are set; the rest stay null or false.
   */
  public static final int FOR_RECORD_EXECUTED = -1;
  public static final int INSTANCE_BOOLEAN_CONDITION = 0;
  public static final int INSTANCE_TYPE_CONDITION = 1;
  public static final int TYPE_BOOLEAN_CONDITION = 2;
  public static final int TYPE_TYPE_CONDITION = 3;

  public final int conditionType;


  public ValidatorPreCondition(Validator validator, boolean hasError)
  {
    this.validator = validator;
    this.hasError = hasError;
    conditionType = INSTANCE_BOOLEAN_CONDITION;
  }

  public ValidatorPreCondition(Validator validator, Class errorType)
  {
    this.validator = validator;
    this.errorClass = errorType;
    conditionType = INSTANCE_TYPE_CONDITION;
  }

  public ValidatorPreCondition(Class validatorClass, boolean hasError)
  {
    this.validatorClass = validatorClass;
    this.hasError = hasError;
    conditionType = TYPE_BOOLEAN_CONDITION;
  }

  public ValidatorPreCondition(Class validatorClass, Class errorClass)
  {
    this.validatorClass = validatorClass;
    this.errorClass = errorClass;
    conditionType = TYPE_TYPE_CONDITION;
  }

  public ValidatorPreCondition(Validator validator, Class validatorClass, Class errorClass, boolean hasError)
  {
    this.validator = validator;
    this.validatorClass = validatorClass;
    this.errorClass = errorClass;
    this.hasError = hasError;
    conditionType = FOR_RECORD_EXECUTED;
  }

  /**
   * Works in both directions, so list.contains finds a match whichever side is the record. For
   * example, a condition built from (v, false) equals the record (v, v.getClass(), NoError.class,
   * false) only for that same instance v.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof ValidatorPreCondition)
    {
      ValidatorPreCondition condition2 = (ValidatorPreCondition) obj;
      // Two conditions, or two records, go straight to Object.equals and match only when they are
      // the same object.
      if ((this.conditionType == FOR_RECORD_EXECUTED && condition2.conditionType != FOR_RECORD_EXECUTED) ||
          (this.conditionType != FOR_RECORD_EXECUTED && condition2.conditionType == FOR_RECORD_EXECUTED))
      {
        ValidatorPreCondition condition1, recordCondition;
        if (condition2.conditionType != FOR_RECORD_EXECUTED)
        {
          condition1 = condition2;
          recordCondition = this;
        }
        else
        {
          condition1 = this;
          recordCondition = condition2;
        }

        if (condition1.conditionType == INSTANCE_BOOLEAN_CONDITION)
        {
          return (condition1.hasError == recordCondition.hasError &&
                  condition1.validator == recordCondition.validator);
        }
        else if (condition1.conditionType == INSTANCE_TYPE_CONDITION)
        {
          // Error classes are compared by identity against the record's err.getClass(), so a
          // subclass of the required error class does not match.
          return (condition1.validator == recordCondition.validator &&
                  condition1.errorClass == recordCondition.errorClass);
        }
        else if (condition1.conditionType == TYPE_BOOLEAN_CONDITION)
        {
          // The record stores validator.getClass(), so any instance of exactly that class matches,
          // but subclasses do not.
          return (condition1.hasError == recordCondition.hasError &&
                  condition1.validatorClass == recordCondition.validatorClass);
        }
        else if (condition1.conditionType == TYPE_TYPE_CONDITION)
        {
          return (condition1.validatorClass == recordCondition.validatorClass &&
                  condition1.errorClass == recordCondition.errorClass);
        }
      }
    }

    // Also reached for a mixed pair whose conditionType is none of the four condition kinds.
    return super.equals(obj);
  }
}
