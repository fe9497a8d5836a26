/*
 * Wraps android.util.Log with a fixed tag. The d, e, w, v and i shorthands only choose a priority
 * and forward to one of four log overloads: a format or a plain message, each with or without a
 * throwable. Each overload writes only when BaseApplication reports a non-released build, or when
 * the DEBUGSWITCH tag is loggable at VERBOSE. Otherwise it neither formats nor writes anything.
 * Priorities outside the five handled levels fall through the switch and are dropped silently.
 */
package com.pelretec.degree.common.log;

import android.util.Log;

import com.pelretec.degree.base.BaseApplication;

public class CommonLog {
  /**
   * Log.isLoggable checks this tag's log.tag system property, so setting it to VERBOSE turns on
   * output in a released build.
   */
  public static final String DEBUG_SWITCH = "DEBUGSWITCH";

  public static CommonLog getLog(String tag) {
    return new CommonLog(tag);
  }

  private String tag;

  private CommonLog(String tag) {
    // Tags longer than 23 characters keep their first 23; a 30-character tag loses its last 7. A
    // null tag throws here.
    this.tag = tag.length() > 23 ? tag.substring(0, 23) : tag;
  }

  /**
   * Only String.format reads the format variants' format and args, so a pattern that doesn't match
   * its args throws at log time.
   */
  public void d(String format, Object... args) {
    log(Log.DEBUG, format, args);
  }

  public void d(Throwable tr, String format, Object... args) {
    log(Log.DEBUG, tr, format, args);
  }

  /**
   * A call with a single string binds to this fixed-arity overload rather than the varargs one, so
   * a "%" in the text is never treated as a format.
   */
  public void d(String msg) {
    log(Log.DEBUG, msg);
  }

  public void d(Throwable tr, String msg) {
    log(Log.DEBUG, tr, msg);
  }

  public void e(String format, Object... args) {
    log(Log.ERROR, format, args);
  }

  public void e(Throwable tr, String format, Object... args) {
    log(Log.ERROR, tr, format, args);
  }

  public void e(String msg) {
    log(Log.ERROR, msg);
  }

  public void e(Throwable tr, String msg) {
    log(Log.ERROR, tr, msg);
  }

  public void w(String format, Object... args) {
    log(Log.WARN, format, args);
  }

  public void w(Throwable tr, String format, Object... args) {
    log(Log.WARN, tr, format, args);
  }

  public void w(String msg) {
    log(Log.WARN, msg);
  }

  public void w(Throwable tr, String msg) {
    log(Log.WARN, tr, msg);
  }

  public void v(String format, Object... args) {
    log(Log.VERBOSE, format, args);
  }

  public void v(Throwable tr, String format, Object... args) {
    log(Log.VERBOSE, tr, format, args);
  }

  public void v(String msg) {
    log(Log.VERBOSE, msg);
  }

  public void v(Throwable tr, String msg) {
    log(Log.VERBOSE, tr, msg);
  }

  public void i(String format, Object... args) {
    log(Log.INFO, format, args);
  }

  public void i(Throwable tr, String format, Object... args) {
    log(Log.INFO, tr, format, args);
  }

  public void i(String msg) {
    log(Log.INFO, msg);
  }

  public void i(Throwable tr, String msg) {
    log(Log.INFO, tr, msg);
  }

  /**
   * Formatting happens only after the gate passes. Before BaseApplication.initAppInfo runs,
   * isReleased is true, so output then depends on the DEBUGSWITCH property alone.
   */
  public void log(int priority, String format, Object... args) {
    if (!BaseApplication.isReleased() || Log.isLoggable(DEBUG_SWITCH, Log.VERBOSE)) {
      switch (priority) {
        case Log.DEBUG:
          Log.d(tag, String.format(format, args));
          break;
        case Log.ERROR:
          Log.e(tag, String.format(format, args));
          break;
        case Log.WARN:
          Log.w(tag, String.format(format, args));
          break;
        case Log.VERBOSE:
          Log.v(tag, String.format(format, args));
          break;
        case Log.INFO:
          Log.i(tag, String.format(format, args));
          break;
      }
    }
  }

  /**
   * Same gate as above; passing the throwable makes Log append its stack trace after the formatted
   * message.
   */
  public void log(int priority, Throwable tr, String format, Object... args) {
    if (!BaseApplication.isReleased() || Log.isLoggable(DEBUG_SWITCH, Log.VERBOSE)) {
      switch (priority) {
        case Log.DEBUG:
          Log.d(tag, String.format(format, args), tr);
          break;
        case Log.ERROR:
          Log.e(tag, String.format(format, args), tr);
          break;
        case Log.WARN:
          Log.w(tag, String.format(format, args), tr);
          break;
        case Log.VERBOSE:
          Log.v(tag, String.format(format, args), tr);
          break;
        case Log.INFO:
          Log.i(tag, String.format(format, args), tr);
          break;
      }
    }
  }

  /**
   * The message is passed through as-is, together with the throwable's stack trace.
   */
  public void log(int priority, Throwable tr, String msg) {
    if (!BaseApplication.isReleased() || Log.isLoggable(DEBUG_SWITCH, Log.VERBOSE)) {
      switch (priority) {
        case Log.DEBUG:
          Log.d(tag, msg, tr);
          break;
        case Log.ERROR:
          Log.e(tag, msg, tr);
          break;
        case Log.WARN:
          Log.w(tag, msg, tr);
          break;
        case Log.VERBOSE:
          Log.v(tag, msg, tr);
          break;
        case Log.INFO:
          Log.i(tag, msg, tr);
          break;
      }
    }
  }

  /**
   * The simplest path: the same gate and level switch, with the message written without
   * formatting.
   */
  public void log(int priority, String msg) {
    if (!BaseApplication.isReleased() || Log.isLoggable(DEBUG_SWITCH, Log.VERBOSE)) {
      switch (priority) {
        case Log.DEBUG:
          Log.d(tag, msg);
          break;
        case Log.ERROR:
          Log.e(tag, msg);
          break;
        case Log.WARN:
          Log.w(tag, msg);
          break;
        case Log.VERBOSE:
          Log.v(tag, msg);
          break;
        case Log.INFO:
          Log.i(tag, msg);
          break;
      }
    }
  }
}
