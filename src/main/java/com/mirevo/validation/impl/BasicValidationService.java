/*
 * Supplies fixed contexts and validators to ValidationService and applies the same validators to
 * every context. Constructors wrap a single context or validator in a one-element list. The static
 * Validate helpers build a service, run it once and drop it, so the collected errors reach the
 * caller only through handlers or a thrown ValidationException.
 */
package com.mirevo.validation.impl;

import com.mirevo.validation.ValidationContext;
import com.mirevo.validation.ValidationException;
import com.mirevo.validation.ValidationService;
import com.mirevo.validation.Validator;

import java.util.ArrayList;
import java.util.List;

public final class BasicValidationService extends ValidationService
{
 
  
  
  public static void Validate(ValidationContext context,Validator validator) throws ValidationException
  {
    new BasicValidationService(context,validator).Validate();
  }  
 
  public static void Validate(List contexts,Validator validator) throws ValidationException 
  {
    new BasicValidationService(contexts,validator).Validate();
  }
  
  public static void Validate(ValidationContext context,List validators)  throws ValidationException
  {
    new BasicValidationService(context,validators).Validate();
  }

  public static void Validate(List contexts,List validators) throws ValidationException
  {
    new BasicValidationService(contexts,validators).Validate();
  }
  
  private List contexts;
  private List validators;
  
  /**
   * The lists are kept by reference, so a caller's later changes to them affect every later run of
   * this instance.
   */
  public BasicValidationService(List contexts,List validators)
  {
    this.contexts = contexts;
    this.validators = validators;
  }

  public BasicValidationService(ValidationContext context,Validator validator)
  {
    this.contexts = new ArrayList(1);
    this.validators = new ArrayList(1);
    
    contexts.add(context);
    validators.add(validator);
  }

  public BasicValidationService(List contexts,Validator validator)
  {
    this.contexts = contexts;
    this.validators = new ArrayList(1);
    this.validators.add(validator);
  }
  
  public BasicValidationService(ValidationContext context,List validators)
  {
    this.contexts = new ArrayList(1);
    this.contexts.add(context);
    this.validators = validators;
  }
  
   
  protected List getValidationContexts()
  {
    return this.contexts;
  }
  
  /**
   * Ignores the context and returns the same list for each one, so validator order is identical
   * for every context.
   */
  protected List getValidators(ValidationContext context)
  {
    return this.validators;
  }
}
