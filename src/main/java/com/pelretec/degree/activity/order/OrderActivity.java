/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelretec.degree.activity.order;

public class OrderActivity {

}
