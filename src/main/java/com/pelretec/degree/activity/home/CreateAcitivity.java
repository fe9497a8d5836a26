/*
 * Declares an empty class with no fields or methods.
 */
package com.pelretec.degree.activity.home;

public class CreateAcitivity{
}
