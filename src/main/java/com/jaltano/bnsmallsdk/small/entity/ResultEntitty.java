/*
 * Declares an empty class with no fields or methods.
 */
package com.jaltano.bnsmallsdk.small.entity;

public class ResultEntitty {
}
