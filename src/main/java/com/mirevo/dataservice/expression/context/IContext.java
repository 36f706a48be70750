package com.mirevo.dataservice.expression.context;

/**
 * What an operation of the data service runs in, handed to the relation data it builds.
 */
public interface IContext {
}
