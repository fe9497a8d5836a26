/*
 * Declares a class with no fields, methods or base class besides Object.
 */
package com.pelretec.degree.activity.user;

public class AttendanceActivity {
}
